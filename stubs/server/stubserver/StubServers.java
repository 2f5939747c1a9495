// Stands in for the app's servers (every hard-coded API/static/page host, HTTP :80 and HTTPS :443) and for the crash reporter's SMTP server (SMTPS :465 to GreenMail).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 启动替身服务器：同一个处理器服务所有主机（忽略 Host），路径中 "index.php/" 之后的部分交给
 * {@link StubStore}，其余路径是静态内容（图片、模板页、网页、升级安装包）。
 * surefire 把本类注册为 RunListener，在任何 Robolectric 测试之前启动。
 * Robolectric 的沙箱会另载一份本类（连同 Gson、GreenMail）：那一份在 reset() 时起自己的收信服务器，
 * 并让正在服务的这一份把请求和邮件转给它，测试看到的数据就是应答用的数据。
 */
public class StubServers extends RunListener {
    private static final String UTF8 = "UTF-8";
    /** 系统属性表里的转接入口（值为 BiConsumer<HttpHandler, Integer>，JDK 类型，各份本类通用） */
    private static final String ROUTE = "stubserver.route";
    private static byte[] png;
    private static GreenMail greenMail;
    private static boolean started;
    private static volatile HttpHandler handler = StubServers::handle;
    private static volatile int smtpPort;
    /** 每个接口最近一次请求的方法、协议和查询串，如 "POST https"、"GET http ?id=1" */
    private static final Map<String, String> requests = new HashMap<String, String>();

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    /** 启动 HTTP、HTTPS 和 SMTPS 服务并载入种子数据；重复调用无效果 */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(StubServers.class.getClassLoader());
        try {
            StubStore.reset();
            png = solidPng();
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", ex -> handler.handle(ex));
            https.createContext("/", ex -> handler.handle(ex));
            http.start();
            https.start();

            startMail();
            smtpPort = greenMail.getSmtp().getPort();
            relaySmtps(ssl.getServerSocketFactory().createServerSocket(465, 50, http.getAddress().getAddress()));
            BiConsumer<HttpHandler, Integer> route = (h, port) -> {
                handler = h;
                smtpPort = port;
            };
            System.getProperties().put(ROUTE, route);
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub servers failed to start", e);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    /** 重新载入种子数据，清空收到的邮件 */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        Object route = System.getProperties().get(ROUTE);
        if (!started && route != null) {
            // 沙箱里的一份：接管请求和邮件
            try {
                png = solidPng();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread thread = Thread.currentThread();
            ClassLoader old = thread.getContextClassLoader();
            thread.setContextClassLoader(StubServers.class.getClassLoader());
            try {
                startMail();
            } finally {
                thread.setContextClassLoader(old);
            }
            ((BiConsumer<HttpHandler, Integer>) route).accept(StubServers::handle, greenMail.getSmtp().getPort());
            started = true;
        }
        StubStore.reset();
        synchronized (requests) {
            requests.clear();
        }
        if (greenMail != null) {
            try {
                greenMail.purgeEmailFromAllMailboxes();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 收信服务器，测试用 getReceivedMessages() 读崩溃报告 */
    public static GreenMail greenMail() {
        return greenMail;
    }

    /** get_sms_code 给该手机号"发出"的验证码，没有时为 null */
    public static String lastSmsCode(String mobile) {
        synchronized (StubStore.class) {
            return StubStore.smsCodes.get(mobile);
        }
    }

    /** 数据表（种子中的名字，如 users、comments、favorites、likes），可读可改 */
    public static JsonArray table(String name) {
        synchronized (StubStore.class) {
            return StubStore.table(name);
        }
    }

    /** 按手机号找用户（user_id、password、nick_name、score...），没有时为 null */
    public static JsonObject user(String mobile) {
        synchronized (StubStore.class) {
            return StubStore.find("users", "mobile", mobile);
        }
    }

    /** 该接口（如 user/login）最近一次请求的方法、协议和查询串，没有时为 null */
    public static String request(String api) {
        synchronized (requests) {
            return requests.get(api);
        }
    }

    /** 上传后按 url 提供的文件内容，没有时为 null */
    public static byte[] uploaded(String url) {
        return StubStore.upload(URI.create(url).getPath());
    }

    /** 明文 SMTP 的 GreenMail（随机端口），发件账号与 AppContext.initCrashEmailReporter 的一致 */
    private static void startMail() {
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        greenMail.start();
        greenMail.setUser("crash-reports@mail.example", "crash-reports@mail.example", "YOUR_SMTP_PASSWORD");
    }

    /** SMTPS :465：解开 TLS（SunJSSE），原样转到当前的 GreenMail */
    private static void relaySmtps(ServerSocket server) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Socket mail = new Socket("127.0.0.1", smtpPort);
                    pipe(client, mail);
                    pipe(mail, client);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "smtps-relay");
        accept.setDaemon(true);
        accept.start();
    }

    /** from 读到的字节写给 to；一方结束时两边都关闭 */
    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (Socket a = from; Socket b = to) {
                a.getInputStream().transferTo(b.getOutputStream());
            } catch (IOException ignored) {
                // 对方已关闭
            }
        }, "smtps-pipe");
        t.setDaemon(true);
        t.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            int i = path.indexOf("index.php/");
            if (i >= 0) {
                Map<String, String> q = new HashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                form(uri.getRawQuery(), q);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    multipart(body, type, q, files);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), q);
                }
                String api = path.substring(i + 10).replaceAll("/+$", "");
                synchronized (requests) {
                    requests.put(api, ex.getRequestMethod() + (ex instanceof HttpsExchange ? " https" : " http")
                            + (uri.getRawQuery() == null ? "" : " ?" + uri.getRawQuery()));
                }
                String json = StubStore.handle(api, q, files);
                if (json == null) {
                    send(ex, 404, "application/json; charset=utf-8", "{\"code\":404,\"msg\":\"接口不存在\"}");
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json);
                }
                return;
            }
            String lower = path.toLowerCase();
            byte[] up = StubStore.upload(path);
            if (up != null) {
                send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", up);
            } else if (lower.startsWith("/img/") || lower.matches(".*\\.(png|jpe?g|gif)($|!.*)")) {
                send(ex, 200, "image/png", png);
            } else if (lower.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "stub apk".getBytes(UTF8));
            } else {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>辽旺</title></head><body><p>辽旺 " + path + "</p></body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** a=1&b=2（URL 编码，UTF-8） */
    private static void form(String s, Map<String, String> q) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), UTF8), URLDecoder.decode(pair.substring(eq + 1), UTF8));
            }
        }
    }

    /** multipart/form-data：字符串字段进 q，文件字段的内容进 files、文件名进 q */
    private static void multipart(byte[] body, String type, Map<String, String> q, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (file != null) {
                files.put(name, bytes);
                q.put(name, file);
            } else {
                q.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** 单色的 16x16 PNG，代替数据里提到的所有图片 */
    private static byte[] solidPng() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, 0x3A7BD5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
