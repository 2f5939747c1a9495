/*
 * Shows a page's custom view in a frame beside the WebView and restores the page when it ends. The
 * WebView is learned only from the first onProgressChanged call, so onShowCustomView ignores
 * requests made before any progress is reported. Showing hides the WebView, adds the view to the
 * parent's frame_video_surface frame, forces landscape and sets the fullscreen flag. Hiding
 * notifies the callback, forces portrait, removes the view, shows the WebView again and clears the
 * fullscreen flags. The stored view, callback, parent and frame carry state from the show call to
 * the hide call.
 */
package com.caltemex.liaowang.webview;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.ui.activity.MyActivity;

public class CustomWebChromeClient extends WebChromeClient {

	private ViewGroup mParent = null;
	private FrameLayout mVideoFrame = null;
	private View mView = null;
	private WebView mWebView = null;
	private CustomViewCallback mCallBack = null;

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (mWebView == null) {
			mWebView = view;
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		if (mWebView == null) {
			return;
		}

		// Stored before the parent and frame checks, so they are kept even when the view ends up
		// not shown.
		mView = view;
		mCallBack = callback;
		MyActivity activity = (MyActivity) mWebView.getContext();
		mParent = (ViewGroup) mWebView.getParent();
		if (mParent == null) {
			return;
		}
		
		// Looked up among the parent's descendants; without this frame nothing is shown and the
		// view is not attached.
		mVideoFrame = mParent.findViewById(R.id.frame_video_surface);
		if (mVideoFrame == null) {
			return;
		}
		
		mWebView.setVisibility(View.GONE);
		mVideoFrame.setVisibility(View.VISIBLE);
		mVideoFrame.addView(view);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setFullScreen();
	}

	@Override
	public void onHideCustomView() {
		if (mWebView == null) {
			return;
		}

		// Acts only when a frame was found and is not GONE, so a hide with no matching show does
		// nothing.
		if (mVideoFrame == null || mVideoFrame.getVisibility() == View.GONE) {
			return;
		}
		
		// The callback is told once and then cleared.
		if (mCallBack != null) {
			mCallBack.onCustomViewHidden();
			mCallBack = null;
		}
		MyActivity activity = (MyActivity) mWebView.getContext();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (mView != null) {
			mVideoFrame.removeView(mView);
		}
		mVideoFrame.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		quitFullScreen();
	}
	
	private void setFullScreen() {
		MyActivity activity = (MyActivity) mWebView.getContext();
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void quitFullScreen() {
		MyActivity activity = (MyActivity) mWebView.getContext();
		final WindowManager.LayoutParams attrs = activity.getWindow()
				.getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags, then clears
		// FLAG_LAYOUT_NO_LIMITS as well.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes(attrs);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

}
