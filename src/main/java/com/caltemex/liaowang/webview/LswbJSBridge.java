/*
 * Dispatches named requests from page script to native actions, but only after checkUrl confirms
 * that the web view's original URL is a bundled asset page or an http/https page on one of two
 * listed domains. call handles parameterless actions, and the four-argument invoke handles actions
 * that take a JSONObject of parameters and an optional JsCallback. The three-argument invoke
 * forwards to it with a null callback. When a required parameter is missing, the JSONException is
 * printed and that action is dropped. The action helpers it calls, such as closeWindow, toast and
 * share, are inherited from CommonAJI.
 */
package com.caltemex.liaowang.webview;

import android.net.Uri;
import android.webkit.WebView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.bean.JSONBean;
import com.caltemex.liaowang.wxapi.ShareHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * JSBridge,提供给JS调用的接口
 */
public class LswbJSBridge extends CommonAJI {

    /**
     * Uses getOriginalUrl, so the page the load started from is checked. An empty URL or a URL
     * without a scheme fails at once, and the scheme is lowercased so that "HTTPS" is accepted
     * like "https".
     */
    public static boolean checkUrl(WebView webView) {
        String url = webView.getOriginalUrl();
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if ("file".equals(scheme)) {
            java.util.List<String> segments = uri.getPathSegments();
            if (segments == null || segments.isEmpty()
                    || !"android_asset".equals(segments.get(0))) {
                return false;
            }
            for (String segment : segments) {
                if ("..".equals(segment)) {
                    return false;
                }
            }
            return true;
        }
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        // A URL such as "http:foo" parses with no host and is rejected here.
        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        return isHostInDomain(host, "evening-news.example")
                || isHostInDomain(host, "city-daily.example");
    }

    private static boolean isHostInDomain(String host, String domain) {
        // The leading dot is needed so that "news.city-daily.example" matches but
        // "xcity-daily.example" does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static void setWebDisplayMode(WebView webView) {
    }

    public static void setFullScreen(WebView webView, int mode) {
    }

    /**
     * 分享
     */
    public static void openShareWith(WebView webView, String title,
                                     String content, String img, String url) {
        // Used only when the page supplies no image.
        String defaultImgUrl = "http://static.city-daily.example/wap/icon.png";
        if (StringUtils.isEmpty(img)) {
            img = defaultImgUrl;
        }
        ShareHelper.showShareDialog(webView.getContext(), title, content, img,
                url);
    }

    /**
     * 无参数无回调的方法调用
     */
    public static void call(WebView webView, String name) {
        // Without this check, a page from any origin could trigger these actions. Names that match
        // no branch are ignored without a reply.
        if (!checkUrl(webView)) return;
        if (StringUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("closeWindow")) {
            closeWindow(webView);
        } else if (name.equals("enableSwipBack")) {
            setWindowSwipBack(webView, true);
        } else if (name.equals("disableSwipBack")) {
            setWindowSwipBack(webView, false);
        } else if (name.equals("showTitleBar")) {
            setWindowTitleBar(webView, true);
        } else if (name.equals("hideTitleBar")) {
            setWindowTitleBar(webView, false);
        }
    }

    /**
     * 带参数无回调的方法调用
     */
    public static void invoke(WebView webView, String name,
                              final JSONObject params) {
        // Runs the same URL check and dispatch as the four-argument form.
        invoke(webView, name, params, null);
    }

    /**
     * 获取用户id
     */
    public static String getUserID(WebView webView) {
        // Returns an empty string instead of null when no user is logged in, so script always
        // receives a string.
        String userId = AppContext.getInstance().getLoginUid();
        if (StringUtils.isEmpty(userId)) {
            return "";
        } else {
            return userId;
        }
    }

    /**
     * 打开用户中心
     */
    public static void openUserCenter(final WebView webView, JsCallback callback) {
        // Both overloads go through _openUserCenter_, and this one may pass a null callback.
        _openUserCenter_(webView, callback);
    }

    public static void openUserCenter(WebView webView) {
        _openUserCenter_(webView, null);
    }

    /**
     * 带参数带回调的方法调用
     */
    public static void invoke(final WebView webView, final String name,
                              final JSONObject params, final JsCallback callback) {
        if (!checkUrl(webView)) return;
        if (StringUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("getUserInfo")) {
            getUserInfo(webView, callback);
        } else if (name.equals("userLogin")) {
            try {
                // Both keys must be present. If either is missing, getString throws, login is not
                // attempted and the callback is never called.
                userLogin(webView, params.getString("username"), params.getString("password"), callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("userLogout")) {
            userLogout(webView, callback);
        } else if (name.equals("openUserCenter")) {
            openUserCenter(webView, callback);
        } else if (name.equals("getDeviceId")) {
            // These four branches reply only when a callback is given; the three-argument invoke
            // passes none.
            String deviceId = getDeviceId(webView);
            if (callback != null) callback.apply(new JSONBean(0, null, deviceId));
        } else if (name.equals("getPlatform")) {
            String platform = getPlatform(webView);
            if (callback != null) callback.apply(new JSONBean(0, null, platform));
        } else if (name.equals("getVersion")) {
            String version = getVersion(webView);
            if (callback != null) callback.apply(new JSONBean(0, null, version));
        } else if (name.equals("getNetworkType")) {
            String networkType = getNetworkType(webView);
            if (callback != null) callback.apply(new JSONBean(0, null, networkType));
        } else if (name.equals("showImagePreview")) {
            try {
                // curImgId must be readable as an int and srcList must be an array, otherwise the
                // preview is skipped.
                showImagePreview(webView, params.getInt("curImgId"),
                        params.getJSONArray("srcList"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("toast")) {
            try {
                // The "time" key must exist, but any value other than "long" (for example "short"
                // or "") gives the short toast.
                String delay = params.getString("time");
                String message = params.getString("message");
                if ("long".equals(delay)) {
                    longToast(webView, message);
                } else {
                    toast(webView, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("alert")) {
            try {
                String message = params.getString("message");
                alert(webView, message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("share")) {
            try {
                String title = params.getString("title");
                String imgUrl = params.getString("imgUrl");
                String link = params.getString("link");
                String desc = params.getString("desc");
                // All five keys are required. A missing key, even imgUrl, aborts the share with no
                // toast, so the default image in openShareWith does not apply on this path.
                String platform = params.getString("platform");
                if (StringUtils.isEmpty(platform)) {
                    toast(webView, "请选择分享平台");
                } else {
                    boolean isSupport = false;
                    // Compares the platform name against the five share SDK NAME constants with
                    // exact, case-sensitive matching. Any other value leads to the not-found
                    // toast.
                    if (platform.equals(Wechat.NAME)
                            || platform.equals(WechatMoments.NAME)
                            || platform.equals(QQ.NAME)
                            || platform.equals(QZone.NAME)
                            || platform.equals(SinaWeibo.NAME)) {
                        isSupport = true;
                    }
                    if (isSupport) {
                        // Of the share branches, only this call receives the callback.
                        share(webView, platform, title, desc, imgUrl, link, callback);
                    } else {
                        toast(webView, "未找到指定的分享平台");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
