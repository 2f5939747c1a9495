/*
 * Provides a WebView that ignores loadUrl once it has been destroyed, plus static helpers for the
 * rest of its life. A caller runs init once after creating the view, forwards the host's resume
 * and pause through the null-safe onResume and onPause, and calls onDestroy last. onDestroy ends
 * in destroy(), which sets the flag that turns later loadUrl calls into logged no-ops.
 */
package com.caltemex.liaowang.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 自定义WebView，静态方法适用，用法类似对WebView的继承
 */
public class LswbWebView extends WebView {

    /**
     * Set only by destroy() and never reset.
     */
    private boolean isDestroy = false;

    public LswbWebView(Context context) {
        this(context, null);
    }

    public LswbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void destroy() {
        // The flag is set before the platform teardown, so a load started during or after destroy
        // is refused.
        isDestroy = true;
        super.destroy();
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (isDestroy) {
            KJLoger.debug("webview called destory before loadUrl");
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        if (isDestroy) {
            KJLoger.debug("webview called destory before loadUrl");
            return;
        }
        // Calls the two-argument super method directly with null headers, so the destroyed check
        // runs only once.
        super.loadUrl(url, null);
    }

    /**
     * 初始化WebSettings
     */
    public static WebSettings init(LswbWebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        /*
         * 设置缓存使用策略
         * LOAD_DEFAULT
         * LOAD_CACHE_ELSE_NETWORK
         * LOAD_NO_CACHE
         * LOAD_CACHE_ONLY
         */
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Appends a marker to the existing user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + "; LSWB_APP_BROWSER");
        // Each setting is applied only on API levels that have it. MIXED_CONTENT_ALWAYS_ALLOW lets
        // https pages load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Null clients are replaced with default instances, so the view always ends up with a
        // fresh client of each kind.
        if (webViewClient == null) {
            webViewClient = new WebViewClient();
        }
        webView.setWebViewClient(webViewClient);
        if (webChromeClient == null) {
            webChromeClient = new WebChromeClient();
        }
        webView.setWebChromeClient(webChromeClient);
        return settings;
    }

    public static void onResume(LswbWebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void onPause(LswbWebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void onDestroy(LswbWebView webView) {
        onDestroy(webView, true);
    }

    public static void onDestroy(LswbWebView webView, boolean clearCache) {
        if (webView != null) {
            // The view is detached from its parent before teardown. The cast assumes the parent is
            // a ViewGroup.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            // createInstance must run before getInstance, which otherwise throws. Only session
            // cookies are removed, and persistent cookies stay.
            CookieSyncManager.createInstance(webView.getContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    public static void clearWebViewCache() {
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory.
     * If listFiles returns null, the children are skipped. Delete results are not checked.
     */
    public static void deleteFile(File file) {
        if (file == null) return;
        KJLoger.debug("delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            file.delete();
        } else {
            KJLoger.debug("delete file no exists " + file.getAbsolutePath());
        }
    }
}
