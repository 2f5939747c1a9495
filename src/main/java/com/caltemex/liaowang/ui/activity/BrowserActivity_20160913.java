/*
 * Shows a web page in a WebView, with an EmptyLayout overlay that reports loading and errors and
 * offers a retry tap. initData picks the start URL and title from the launching Intent. initWidget
 * wires the retry handler and the two inner clients through LswbWebView.init, then loads the URL.
 * The clients route page events into onUrlLoading, onUrlFinished and onUrlReceivedError, which
 * share mCurrentUrl, mNetworkError and mInited; mNetworkError also decides whether the back key
 * walks page history.
 */
package com.caltemex.liaowang.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.webview.LswbWebView;
import com.caltemex.liaowang.widget.EmptyLayout;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class BrowserActivity_20160913 extends SimpleBackActivity {

	public static final String BROWSER_URL_KEY = "browser_url";
	public static final String BROWSER_TITLE_KEY = "browser_title";

	@BindView(id = R.id.browser_webview)
	protected LswbWebView mWebView;

	@BindView(id = R.id.browser_empty_layout)
	private EmptyLayout mEmptyLayout;

	/**
	 * Last known http(s) address. It starts as the default page and is replaced by the Intent URL,
	 * by overridden navigations and by finished pages; a retry reloads it.
	 */
	private String mCurrentUrl = "http://m.newsportal.example/";
	private String mStrTitle = null;
	/**
	 * Set by load and SSL errors and cleared when a new load starts or retry is tapped. While it
	 * is set, progress and finish events leave the error overlay visible.
	 */
	private boolean mNetworkError = false;
	/**
	 * Becomes true after the first page finishes without an error; only the SSL error handler
	 * reads it.
	 */
	private boolean mInited = false;

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		if (intent != null) {
			mCurrentUrl = intent.getStringExtra(BROWSER_URL_KEY);
			mStrTitle = intent.getStringExtra(BROWSER_TITLE_KEY);

			if (StringUtils.isEmpty(mCurrentUrl) || !isWebUrl(mCurrentUrl)) {
				mCurrentUrl = "http://m.newsportal.example/";
			}
			if (StringUtils.isEmpty(mStrTitle)) {
				mStrTitle = getString(R.string.app_name);
			}
		}
	}

	private static boolean isWebUrl(String url) {
		String lower = url.trim().toLowerCase(java.util.Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	@Override
	public void initWidget() {
		super.initWidget();

		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing both flags lets the reload behave like a first load, including the SSL
				// branch that shows the overlay.
				mNetworkError = false;
				mInited = false;
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				mWebView.loadUrl(mCurrentUrl);
			}
		});

		LswbWebView.init(mWebView, new MyWebViewClient(), new MyWebChromeClient());
		mWebView.loadUrl(mCurrentUrl);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_browser);
	}

	@Override
	protected void customTBTitle(TextView tbTitle) {
		tbTitle.setText(mStrTitle);
	}

	protected void onUrlLoading(WebView view, String url) {
		KJLoger.debug("loading!" + "url:" + url);
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		mNetworkError = false;
	}

	protected void onUrlFinished(WebView view, String url) {
		KJLoger.debug("finished!" + "url:" + url);
		// Only http(s) addresses are remembered, so a retry reloads one of those.
		if (url.startsWith("http://") || url.startsWith("https://"))
			mCurrentUrl = url;

		if (!mInited && !mNetworkError) {
			mInited = true;
		}

		// A page that finishes after an error keeps the error overlay, so the retry tap stays
		// available.
		if (!mNetworkError) {
			mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
		}
	}

	protected void onUrlReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		KJLoger.debug("error!" + " url:" + failingUrl + " errCode:" + errorCode + " errDescr=" + description);
		mNetworkError = true;
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true); // 启用JS脚本
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setAllowFileAccess(true); // 允许访问文件
		ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setDisplayZoomControls(false); // 隐藏缩放按钮
		}
		// 设置WebViewClient，以帮助WebView处理一些像渲染内容、请求点击或是无法控制的页面导航等事件
		mWebView.setWebViewClient(new MyWebViewClient());
		// 设置WebChromeClient，以便于WebView处理js对话框，网站图标，网站标题，加载进度等
		mWebView.setWebChromeClient(new MyWebChromeClient());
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

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onUrlLoading(view, url);

			if (url.startsWith("http://") || url.startsWith("https://"))
				mCurrentUrl = url;

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onUrlFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			onUrlReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书错误时取消加载
			super.onReceivedSslError(view, handler, error);
			// Before any page has loaded, the overlay shows the error and the flag is set;
			// afterwards the handler is cancelled.
			if (!mInited) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				mNetworkError = true;
			} else {
				handler.cancel();
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			KJLoger.debug("progress Changed!" + "url:" + mCurrentUrl + " progress:" + newProgress);

			// Hides the overlay once more than 60 percent has loaded: 61 hides it, 60 does not. A
			// flagged error keeps it shown.
			if (newProgress > 60 && !mNetworkError) {
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history only when no error is flagged; otherwise it falls to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !mNetworkError && mWebView.canGoBack()) {
			// 重写onKeyDown,当浏览网页，WEBVIEW可以后退时执行后退操作
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
