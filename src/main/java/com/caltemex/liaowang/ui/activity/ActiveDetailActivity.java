/*
 * Detail screen for one activity item. It reads the item id from the launching intent and fetches
 * the item's content from the activity API. On success it loads a fixed HTML template into the
 * WebView. The fetched bean is kept in mActiveBean and returned by getBean, the WebViewActivity
 * method. On a non-zero result code or a network failure, the bean carries that code and message
 * instead, and the empty layout shows no-data or network-error. Tapping the empty layout retries
 * the request.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.Active;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.webview.ActiveAJI;
import com.caltemex.liaowang.webview.LswbWebView;
import com.caltemex.liaowang.webview.NewsChromeClient;
import com.caltemex.liaowang.webview.WebViewActivity;
import com.caltemex.liaowang.widget.EmptyLayout;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActiveDetailActivity extends SimpleBackActivity implements WebViewActivity {
	public static final String TAG = "ActiveDetailActivity";
	public static final String ACTIVE_ID_KEY = "active_id";
	public static final String AJI_NAME = "AJI";
	
	@BindView(id = R.id.wv_active_webview)
	LswbWebView mWebView;
	@BindView(id = R.id.el_active_loading)
	private EmptyLayout mEmptyLayout;
	
	private Active.ActiveBean mActiveBean;
	/**
	 * Stays 0 until initData reads the intent; loadActiveContent sends whatever value it holds as
	 * the id parameter.
	 */
	private int mActiveId = 0;
	
	
	public EmptyLayout getLoadingLayout() {
		return mEmptyLayout;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public int getmActiveId() {
		return mActiveId;
	}

	public void setmActiveId(int mActiveId) {
		this.mActiveId = mActiveId;
	}

	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("活动");
	}
	
	@Override
	public NetBean getBean() {
		return mActiveBean;
	}
	
	@Override
	public void initData() {
		super.initData();
		// Assumes the intent carries extras; a missing key leaves the id at 0, since Bundle.getInt
		// falls back to 0.
		mActiveId = getIntent().getExtras().getInt(ACTIVE_ID_KEY);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 显示加载中
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				loadActiveContent();
			}
		});
		
		// No WebViewClient is supplied; the chrome client registers ActiveAJI under the name AJI.
		LswbWebView.init(mWebView, null, new NewsChromeClient(AJI_NAME, ActiveAJI.class));
		loadActiveContent();
	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_actvie_detail);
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
	
	public void loadActiveContent() {
		HttpParams params = new HttpParams();
		
		// user_id is sent only when a user is logged in, so anonymous requests carry just the id.
		if (AppContext.getInstance().isLogin())
	        params.put("user_id",AppContext.getInstance().getLoginUid());
		
		params.put("id",getmActiveId());
		getHttp().get("https://api.newsapp.example/v2/index.php/activity/get_content",params,new LSHttpCallBack<Active>(aty,Active.class){
			
			@Override
            public void onSuccess(Active realBean) {
			    if (realBean.getCode() == 0) {
			    	mActiveBean = realBean.getInfo();
			    	// The inner bean's code is forced to 0 so getBean reports success; the
			    	// template page is loaded even when the info bean is null.
			    	if (mActiveBean != null)
			    		mActiveBean.setCode(0);
			    	else
			    		KJLoger.debug("activeBean is null");

			    	mWebView.loadUrl("http://static.newsapp.example/app_template/active.html");
			    } else {
			    	// A fresh bean holds the server's code and message, so getBean reflects this
			    	// failure rather than an earlier result.
			    	mActiveBean = new Active.ActiveBean();
			    	mActiveBean.setCode(realBean.getCode());
			    	mActiveBean.setMsg(realBean.getMsg());
			    	mEmptyLayout.setErrorType(EmptyLayout.NODATA);
			    }
            }
            
	        @Override
            public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				mActiveBean = new Active.ActiveBean();
				mActiveBean.setCode(errorNo);
				mActiveBean.setMsg(strMsg);
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
	    });
	}
}
