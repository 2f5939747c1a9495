package com.caltemex.liaowang.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.caltemex.liaowang.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面传给Java的JS函数。apply(...)在页面里执行
 * javascript:&lt;injectedName&gt;.callback(index, permanent, arg1, arg2, ...);
 * 字符串参数转成带引号的JSON字符串，数字和布尔原样，JSONObject/JSONArray用其JSON文本，其他对象用JsonUtil.toJson。
 * 非permanent的回调在页面里执行一次后即删除。
 */
public class JsCallback {

    private final WebView mWebView;
    private final String mInjectedName;
    private final int mIndex;
    private boolean mPermanent = false;

    public JsCallback(WebView webView, String injectedName, int index) {
        this.mWebView = webView;
        this.mInjectedName = injectedName;
        this.mIndex = index;
    }

    public void apply(Object... args) {
        StringBuilder js = new StringBuilder("javascript:");
        js.append(mInjectedName).append(".callback(").append(mIndex).append(',').append(mPermanent);
        for (Object arg : args) {
            js.append(',').append(toJsValue(arg));
        }
        js.append(");");
        final String url = js.toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });
        }
    }

    /**
     * 为true时页面保留这个回调，可以多次调用
     */
    public void setPermanent(boolean permanent) {
        this.mPermanent = permanent;
    }

    static String toJsValue(Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof String) {
            return JSONObject.quote((String) arg);
        }
        if (arg instanceof Number || arg instanceof Boolean
                || arg instanceof JSONObject || arg instanceof JSONArray) {
            return arg.toString();
        }
        return JsonUtil.toJson(arg);
    }
}
