/*
 * Extends InjectedChromeClient to echo JavaScript alerts as toasts, to append preload-event script
 * to the injected code, and to play page video in full screen. The WebView is not passed in at
 * construction; it is captured on the first progress or prompt callback, and onShowCustomView does
 * nothing until that has happened. Showing a custom view hides the WebView, puts the view into the
 * frame_video_surface frame, and forces landscape and full screen; onHideCustomView undoes each
 * step and forces portrait.
 */
package com.caltemex.liaowang.webview;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.ui.activity.MyActivity;

import org.kymjs.kjframe.ui.ViewInject;

public class NewsChromeClient extends InjectedChromeClient {

    /**
     * Non-null only while a custom view is shown, and both the show and hide paths use it to tell
     * that state.
     */
    private WebChromeClient.CustomViewCallback mCallBack = null;
    private ViewGroup mParent = null;
    private FrameLayout mVideoFrame = null;
    private View mView = null;
    private WebView mWebView;

    public NewsChromeClient(String injectedName, Class injectedCls) {
        super(injectedName, injectedCls);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // The toast is added on top of normal handling, because the base class still processes the
        // alert and its result.
        ViewInject.toast(message);
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mWebView == null) {
            // 记住当前的WebView
            mWebView = view;
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        if (mWebView == null) {
            // 记住当前的WebView
            mWebView = view;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while a custom view is active ends the current view and does not
        // show the new one.
        if (mCallBack != null) {
            mCallBack.onCustomViewHidden();
            mCallBack = null;
            return;
        }
        if (mWebView == null) {
            return;
        }
        mView = view;
        // Assumes the WebView's context is a MyActivity and that its parent layout contains
        // frame_video_surface.
        MyActivity activity = (MyActivity) mWebView.getContext();
        // 找到主窗口的布局文件
        mParent = (ViewGroup) mWebView.getParent();
        // 找到主窗口布局中的隐藏的视频图层
        mVideoFrame = mParent
                .findViewById(R.id.frame_video_surface);
        mWebView.setVisibility(View.GONE);
        mVideoFrame.setVisibility(View.VISIBLE);
        mVideoFrame.addView(mView);
        // 强制屏幕横向显示
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 屏幕全屏
        setFullScreen();
        mCallBack = callback;
    }

    private void setFullScreen() {
        ((MyActivity) mWebView.getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        MyActivity activity = (MyActivity) mWebView.getContext();
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clears only the full-screen bit, so every other window flag keeps its current value.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onHideCustomView() {
        if (mCallBack != null) {
            mCallBack.onCustomViewHidden();
            mCallBack = null;
        }
        if (mWebView == null) {
            return;
        }
        if (mVideoFrame == null) {
            return;
        }
        // A frame that is already hidden means no custom view is on screen, so nothing is restored
        // twice.
        if (mVideoFrame.getVisibility() == View.GONE)
            return;
        // 退出时设置竖屏
        ((MyActivity) mWebView.getContext())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mView != null) {
            mVideoFrame.removeView(mView);
        }
        mVideoFrame.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // 退出全屏
        quitFullScreen();
    }

    @Override
    protected String getInjectedJavaScriptCode(WebView webView) {
        // The preload-event script is appended after the base class's injected code.
        return super.getInjectedJavaScriptCode(webView) +
                mJsCallJava.getPreloadEventJS(webView);
    }
}
