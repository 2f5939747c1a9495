/*
 * Runs HTTP GET and POST requests for a page, each on its own new thread, and hands the results
 * back through the kjframe HttpCallBack. get, post and oldPost all go through request, which picks
 * the method and the body writer (form or multipart), reads the whole response with readAll and
 * posts the callbacks to a main-looper Handler. The state shared across requests is mDestroyed and
 * that Handler: destroy() sets the flag and clears queued callbacks, so nothing reaches a page
 * that has gone away. On the main thread, onFinish is always called last, after onSuccess or
 * onFailure.
 */
package com.caltemex.liaowang;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 页面持有的HTTP客户端：每个请求在自己的工作线程里用HttpURLConnection执行(UTF-8)。
 * 响应体先在工作线程交给onSuccessInAsync(byte[])，再回到主线程依次调用onSuccess(String)、onFinish()；
 * 网络错误或HTTP状态码>=400时在主线程调用onFailure(errorNo, 提示文字)、onFinish()。
 * destroy()之后不再回调。HttpConfig里的缓存设置不使用，每次都走网络。
 */
public class LSHttpV2 {

    /**
     * Used for both the connect and the read timeout, in milliseconds, so 15000 is 15 seconds for
     * each phase.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by destroy() and read on worker threads, hence volatile; it is checked both before
     * posting and inside the posted runnables, because a result may already be queued when destroy
     * runs.
     */
    private volatile boolean mDestroyed = false;

    public LSHttpV2(HttpConfig config) {
    }

    public void get(String url, HttpCallBack callBack) {
        get(url, null, callBack);
    }

    /**
     * GET请求，参数拼在url后面
     */
    public void get(String url, HttpParams params, HttpCallBack callBack) {
        // Example: url "a/list?x=1" with params giving "?p=2" becomes "a/list?x=1&p=2"; with no
        // '?' in url the query is appended as it is, giving "a/list?p=2". An empty query leaves
        // url unchanged.
        if (params != null) {
            String query = params.getUrlParams().toString();
            if (query.length() > 0 && url.indexOf('?') >= 0) {
                query = "&" + query.substring(1);
            }
            url = url + query;
        }
        // Null params here is what makes request send a GET.
        request(url, null, false, callBack);
    }

    /**
     * POST请求，application/x-www-form-urlencoded
     */
    public void post(String url, HttpParams params, HttpCallBack callBack) {
        request(url, params, false, callBack);
    }

    /**
     * POST请求，multipart/form-data，文字参数和文件参数(上传头像等)一起提交
     */
    public void oldPost(String url, HttpParams params, HttpCallBack callBack) {
        request(url, params, true, callBack);
    }

    /**
     * 销毁：之后到达的结果全部丢弃
     */
    public void destroy() {
        // Sets the flag first, then drops queued runnables; a worker still running sees the flag
        // and skips success, and any failure it posts afterwards is dropped by the check inside
        // deliverFailure's runnable.
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @param params    为null时发GET，否则发POST
     * @param multipart POST时是否用multipart/form-data
     */
    private void request(final String url, final HttpParams params, final boolean multipart,
                         final HttpCallBack callBack) {
        // Only the callbacks can be stopped, through mDestroyed; a running connection is left to
        // finish or time out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestProperty("Accept-Charset", CHARSET);
                    // The method and doOutput are set before the writer opens the output stream,
                    // and the writers set Content-Type before opening it, since headers cannot
                    // change once output has started.
                    if (params != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        if (multipart) {
                            writeMultipart(conn, params);
                        } else {
                            writeForm(conn, params);
                        }
                    }
                    // Any code below 400 counts as success and its body is read; 400 and above
                    // goes to onFailure with that code as errorNo.
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        deliverFailure(callBack, code, "服务器错误(" + code + ")，请稍后重试");
                        return;
                    }
                    // Read fully on the worker, so the main thread receives a ready String.
                    byte[] body = readAll(conn.getInputStream());
                    if (mDestroyed) {
                        return;
                    }
                    // Runs on this worker thread before the String callback, so a callback can
                    // parse the raw bytes off the main thread.
                    callBack.onSuccessInAsync(body);
                    // Always decoded as UTF-8, whatever charset the response headers name.
                    final String text = new String(body, CHARSET);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDestroyed) {
                                return;
                            }
                            callBack.onSuccess(text);
                            callBack.onFinish();
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, such as a malformed URL, a timeout, a refused connection or
                    // a failed write or read, maps to errorNo -1, which keeps it apart from HTTP
                    // status codes.
                    deliverFailure(callBack, -1, "网络连接失败，请检查网络后重试");
                } finally {
                    // Also runs after the 4xx return, so the connection is released on every path.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "LSHttpV2").start();
    }

    /**
     * The destroyed check runs when the runnable executes on the main thread, not when it is
     * posted.
     */
    private void deliverFailure(final HttpCallBack callBack, final int errorNo, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                callBack.onFailure(errorNo, msg);
                callBack.onFinish();
            }
        });
    }

    private static void writeForm(HttpURLConnection conn, HttpParams params) throws IOException {
        String query = params.getUrlParams().toString();
        // getUrlParams()以"?"开头，表单正文不要它
        byte[] body = (query.startsWith("?") ? query.substring(1) : query).getBytes(CHARSET);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
    }

    private static void writeMultipart(HttpURLConnection conn, HttpParams params) throws IOException {
        // The timestamp makes the boundary unlikely to appear inside a part.
        String boundary = "----LSHttpV2" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        // Text parts come first, then file parts; each part starts with --boundary and ends with
        // CRLF, and the final --boundary-- closes the body.
        for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
        }
        for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
            File file = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            // The whole file is loaded into memory before it is written, and readAll closes the
            // file stream.
            out.write(readAll(new FileInputStream(file)));
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        out.close();
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes the input stream itself, so callers
     * must not use it afterwards.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
