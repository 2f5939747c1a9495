/*
 * In-app browser screen. It loads the intent's URL, or the mobile site as a fallback, in an
 * LswbWebView with the AJI bridge. An empty layout mirrors page state: it shows while loading,
 * hides once progress passes 60 or the page finishes, and shows a network error that can be tapped
 * to reload. The web client, the chrome client and the click listener share mCurrentUrl (the last
 * http(s) URL, which retry reloads), mNetworkError (which stops the layout hiding and blocks
 * in-page back navigation) and mInited (set once the first page finishes without error). A
 * JsCallback set from outside runs when the login or member screen returns.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.webview.JsCallback;
import com.caltemex.liaowang.webview.LswbJSBridge;
import com.caltemex.liaowang.webview.LswbWebView;
import com.caltemex.liaowang.webview.NewsChromeClient;
import com.caltemex.liaowang.webview.WebViewActivity;
import com.caltemex.liaowang.widget.EmptyLayout;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class BrowserActivity extends SimpleBackActivity implements WebViewActivity {
	public static final String BROWSER_TITLE_KEY = "browser_title";
	public static final String BROWSER_URL_KEY = "browser_url";

	@BindView(id = R.id.browser_webview)
	protected LswbWebView mWebView;

	@BindView(id = R.id.browser_empty_layout)
	private EmptyLayout mEmptyLayout;

	private String mCurrentUrl = "http://m.newsapp.example/";
	private String mStrTitle = null;
	private boolean mNetworkError = false;
	private boolean mInited = false;
	private JsCallback mJsCallback = null;

	public void setJsCallback(JsCallback mJsCallback)
	{
		this.mJsCallback = mJsCallback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		KJLoger.debug("resultCode:" + resultCode);

		// Both request codes run the same pending JS callback; resultCode is only logged, never
		// checked.
		switch (requestCode) {
		case MemberActivity.WEBVIEW_MEMBER_REQUEST_CODE:
			KJLoger.debug("member mJsCallback execute");
			if (mJsCallback != null)
				mJsCallback.apply();
			break;
		case LoginActivity.WEBVIEW_LOGIN_REQUEST_CODE:
			KJLoger.debug("login mJsCallback execute");
			if (mJsCallback != null)
				mJsCallback.apply();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
	}

	@Override
	public void initData() {
		super.initData();

		Intent intent = getIntent();
		if (intent != null) {
			mCurrentUrl = intent.getStringExtra(BROWSER_URL_KEY);
			mStrTitle = intent.getStringExtra(BROWSER_TITLE_KEY);

			// Missing or empty extras fall back to the mobile site as URL and the app_name string
			// as title.
			if (StringUtils.isEmpty(mCurrentUrl))
				mCurrentUrl = "http://m.newsapp.example/";

			if (StringUtils.isEmpty(mStrTitle))
				mStrTitle = getString(R.string.app_name);
		}
	}

	@Override
	protected void initTitleBarWidget() {
		super.initTitleBarWidget();

		// An empty title, or one equal to the literal app title, swaps the title text for the
		// title-bar image.
		if (StringUtils.isEmpty(mStrTitle) || mStrTitle.equals("辽旺")) {
			mTvTitleBarTitleText.setVisibility(View.GONE);
			mIvTitleBarTitleImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();

		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both flags are reset so the reload is treated like a first load, including the
				// SSL handling that depends on mInited.
				mNetworkError = false;
				mInited = false;
				// 显示加载中
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				mWebView.loadUrl(mCurrentUrl);
			}
		});

		LswbWebView.init(mWebView, new MyWebViewClient(), new MyWebChromeClient(
				"AJI", LswbJSBridge.class));
		mWebView.loadUrl(mCurrentUrl);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_browser);
	}

	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText(mStrTitle);
	}

	protected void onUrlLoading(WebView view, String url) {
		KJLoger.debug("loading!url:" + url);
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		mNetworkError = false;
	}

	protected void onUrlFinished(WebView view, String url) {
		KJLoger.debug("finished!url:" + url);

		// Only http(s) URLs are kept, so other schemes do not replace the URL that retry reloads.
		if (url.startsWith("http://") || url.startsWith("https://"))
			mCurrentUrl = url;

		// mInited becomes true at the first page that finishes without an error and stays true
		// until a retry resets it.
		if (!mInited && !mNetworkError)
			mInited = true;

		// 隐藏加载层
		if (!mNetworkError)
			mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
	}

	protected void onUrlReceivedError(WebView view, int errCode,
			String errDescr, String failingUrl) {
		KJLoger.debug("error! url:" + failingUrl + " errCode:" + errCode
				+ " errDescr=" + errDescr);

		mNetworkError = true;
		// 显示网络错误
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
	}

	@Override
	public NetBean getBean() {
		return new NetBean();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LswbWebView.onResume(mWebView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LswbWebView.onPause(mWebView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LswbWebView.onDestroy(mWebView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history unless an error is flagged; otherwise the activity
		// handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mNetworkError
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requires the WebView's layout params to be MarginLayoutParams; true sets the top margin to
	 * zero, false restores it to the title bar height.
	 */
	public void setFullScreen(boolean full) {
		if (full) {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			mp.topMargin = 0;
			mWebView.setLayoutParams(mp);
		} else {
			ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			mp.topMargin = (int) getResources().getDimension(R.dimen.titlebar_height);
			mWebView.setLayoutParams(mp);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onUrlLoading(view, url);

			if (url.startsWith("http://") || url.startsWith("https://"))
				mCurrentUrl = url;

			// Returning the default result lets the WebView load the URL itself; this override
			// only records the URL and shows the loading state.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onUrlFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			onUrlReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);

			// Before the first successful page, an SSL error shows the error layout and flags an
			// error; afterwards the handler is cancelled explicitly.
			if (!mInited)
			{
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				mNetworkError = true;
			}
			else
				handler.cancel();
		}
	}

	private class MyWebChromeClient extends NewsChromeClient {

		public MyWebChromeClient(String aji, Class msgProcessClass) {
			super(aji, msgProcessClass);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// Hides the loading layout once progress passes 60, so a page can appear before
			// onPageFinished, unless an error has been flagged.
			if (newProgress > 60 && !mNetworkError)
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
		}
	}
}
