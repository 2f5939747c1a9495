/*
 * Shows one news article: it fetches the article record over HTTP, loads an HTML template into a
 * web view that exposes a JavaScript bridge named by AJI_NAME, and runs a bottom bar for comments,
 * sharing and favorites. initData reads the id and type from the launching intent, then initWidget
 * sets up the web view and calls loadArticleContent. The response callbacks fill mNewsBean, and
 * isLoadedArticle checks that bean before most user actions may run. Favorite requests use the
 * isHandleFavorite flag and delayed posts so only one request runs at a time. An accelerometer
 * shake listener, started from the JavaScript side, plays a sound, vibrates and fires a stored
 * JavaScript callback.
 */
package com.caltemex.liaowang.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.News;
import com.caltemex.liaowang.bean.RedPacket;
import com.caltemex.liaowang.ui.dialog.FontDialog;
import com.caltemex.liaowang.ui.dialog.ReviewDialog;
import com.caltemex.liaowang.ui.dialog.ShareDialog;
import com.caltemex.liaowang.utils.BitUtils;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.webview.JsCallback;
import com.caltemex.liaowang.webview.LswbWebView;
import com.caltemex.liaowang.webview.NewsAJI;
import com.caltemex.liaowang.webview.NewsChromeClient;
import com.caltemex.liaowang.webview.WebViewActivity;
import com.caltemex.liaowang.widget.EditTextPlus;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.ScoreToast;
import com.caltemex.liaowang.widget.TextViewPlus;
import com.caltemex.liaowang.wxapi.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class NewsActivity_back_170316 extends SwipeBackActivity implements SensorEventListener, WebViewActivity {
	
	public static final String TAG = NewsActivity_back_170316.class.getSimpleName();
	public static final String NEWS_ID_KEY = "news_id";
	public static final String NEWS_TYPE_KEY = "news_type";
	public static final String AJI_NAME = "AJI";
	/**
	 * Stays 0 until initData copies the intent extra; every request and the share URL use it as
	 * the article id.
	 */
	private int mNewsId = 0;
	private int mNewsType = AppConfig.COMMON_NEWS_TYPE;
	/**
	 * Null until the first load finishes; failure paths store a fresh bean with a non-zero code,
	 * so a non-null value does not mean the article loaded.
	 */
	private News.NewsBean mNewsBean = null;
	/**
	 * Set when a favorite add or remove is scheduled and cleared 1500 ms after that request
	 * finishes; while set, handleFavorite returns -2 without sending anything.
	 */
	private boolean isHandleFavorite = false;
	private SoundPool mSoundPool;
	
	private String mArticleTitle;
	private String mArticleCoverImg;
	public void setArticleTitle(String title) {
		mArticleTitle = title;
	}
	public String getArticleTitle() {
		return mArticleTitle;
	}
	public void setArticleCoverImg(String coverImg) {
		mArticleCoverImg = coverImg;
	}
	public String getArticleCoverImg() {
		return mArticleCoverImg;
	}
	/**
	 * Common-type articles use only the id in the page name, and other types append "-type". For
	 * example, id 123 of type 5 gives a page named 123-5.html, while id 123 of the common type
	 * gives 123.html.
	 */
	public String getArticleShareUrl() {
		return "http://m.newsreader.example/news/" + (getNewsType() == AppConfig.COMMON_NEWS_TYPE ? getNewsId() : getNewsId() + "-" + getNewsType()) + ".html";
	}
	
	@BindView(id = R.id.wv_news_webview)
	LswbWebView mWebView;
	public LswbWebView getWebView() {
		return mWebView;
	}
	
	@BindView(id = R.id.el_news_loading)
	private EmptyLayout mEmptyLayout;
	
	public EmptyLayout getLoadingLayout() {
		return mEmptyLayout;
	}
	
	@BindView(id = R.id.rl_bottom_bar)
	private RelativeLayout mRlBottomBar;
	
	@BindView(id = R.id.rl_title_bar)
	private RelativeLayout mRlTitleBar;
	
	@BindView(id = R.id.ll_bottom_bar_toolbar)
	private LinearLayout mLlToolbar;
	
	@BindView(id = R.id.et_bottom_bar_review_content)
	private EditTextPlus mEtpReviewContent;
	
	@BindView(id = R.id.ll_bottom_bar_keyboard)
	private LinearLayout mLlKeyboard;
	
	@BindView(id = R.id.iv_bottom_bar_change_to_toolbar, click = true)
	private ImageView mIvChangeToToolbar;
	
	@BindView(id = R.id.tvp_bottom_bar_change_to_keyboard, click = true)
	private TextViewPlus mTvpChangeToKeyboard;
	
	@BindView(id = R.id.tvp_bottom_bar_star, click = true)
	private TextViewPlus mTvpStar;
	public TextViewPlus getStar() {
		return mTvpStar;
	}
	
	@BindView(id = R.id.tvp_bottom_bar_share, click = true)
	private TextViewPlus mTvpShare;
	
	@BindView(id = R.id.tv_botoom_bar_send_review, click = true)
	private TextView mTvsendReview;
	
	@BindView(id = R.id.tvp_bottom_bar_back, click = true)
	private TextViewPlus mTvpBack;
	
	private int mOrignBottomBarMarginValue = 0;
	private int mOrignTitleBarMarginValue = 0;
	
	private FontDialog mFontDialog;
	private ReviewDialog mReviewDialog;
	private ShareDialog mShareDialog;
	
	/**
	 * Hands the current bean to the web view side; it may be null or an error bean before a
	 * successful load.
	 */
	@Override
	public NetBean getBean() {
		return mNewsBean;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * When login started by handleFavorite returns RESULT_OK, the favorite toggle runs again so
	 * the user's original tap takes effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode && LoginActivity.FAVORITE_REQUEST_CODE == requestCode) {
			handleFavorite();
		}
	}
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so an absent type replaces the common-type
	 * default with 0.
	 */
	@Override
	public void initData() {
		super.initData();
		Bundle bundle = getIntent().getExtras();
		mNewsId = bundle.getInt(NEWS_ID_KEY);
		mNewsType = bundle.getInt(NEWS_TYPE_KEY);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// The empty layout doubles as a retry button: tapping it shows the loading state and
		// refetches the article.
		mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				loadArticleContent();
			}
		});
		// Registers NewsAJI under AJI_NAME through the chrome client, so page scripts and the
		// later javascript: calls share that name; the font size comes from stored user
		// properties.
		LswbWebView.init(mWebView, null, new NewsChromeClient(AJI_NAME, NewsAJI.class))
					.setDefaultFontSize(AppContext.getInstance().getProperites().getFontsize());
		loadArticleContent();
	}
	
	/**
	 * True only for a non-null bean with code 0; the synthetic error beans carry -1001, a server
	 * code or an HTTP error number, so they count as not loaded.
	 */
	public boolean isLoadedArticle() {
		return mNewsBean == null || mNewsBean.getCode() != 0 ? false : true;
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tvp_bottom_bar_back:
			aty.finish();
			break;
		case R.id.iv_bottom_bar_change_to_toolbar:
			animChangeBottomBar(mLlKeyboard, mLlToolbar);
			break;
		// This button opens the review dialog rather than switching bar rows; the dialog is
		// created on first use and reused afterwards.
		case R.id.tvp_bottom_bar_change_to_keyboard:
			if (!isLoadedArticle()) {
				break;
			}
			if (mReviewDialog == null) {
				mReviewDialog = new ReviewDialog(aty, new ReviewDialog.SendReviewListenInterface() {
					@Override
					public boolean doSendReview(EditText editText) {
						// Always reports true to the dialog, whatever the request later returns.
						sendReview(editText);
						return true;
					}
				});
			}
			mReviewDialog.show();
			break;
		case R.id.tvp_bottom_bar_share:
			if (!isLoadedArticle()) {
				break;
			}
			String title = mArticleTitle;
			// Builds the same address that getArticleShareUrl returns, so the two must change
			// together.
			String url = "http://m.newsreader.example/news/" + (getNewsType() == AppConfig.COMMON_NEWS_TYPE ? getNewsId() : getNewsId() + "-" + getNewsType() ) + ".html";
			// Falls back to a fixed share icon when the article has no cover image.
			String iconUrl = StringUtils.isEmpty(mArticleCoverImg) ? "http://static.newsreader.example/img/wx_share.png" : mArticleCoverImg;
			ShareHelper.showShareDialog(this, title, url, iconUrl, getNewsId(), getNewsType());
			break;
		case R.id.tvp_bottom_bar_star:
			handleFavorite();
			break;
		}
	}
	
	/**
	 * Slides the whole bottom bar down by the distance from its top to the screen bottom, hides
	 * srcView, shows destView, then slides it back. For example, with screenH 1920 and the bar top
	 * at 1776, delta is 144 px and each leg takes 120 ms. The web view's bottom margin is zeroed
	 * during the move so it fills the gap and is restored when the second leg ends.
	 */
	private void animChangeBottomBar(final View srcView, final View destView) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
		final int originalBottomMargin = lp.bottomMargin;
		
		lp.bottomMargin = 0;
		mWebView.setLayoutParams(lp);
		
		final int delta = AppContext.screenH - mRlBottomBar.getTop();
		Animation animation = new TranslateAnimation(0, 0, 0, delta);
		animation.setDuration(120);
		animation.setInterpolator(new AccelerateInterpolator());
		// fillAfter keeps the bar at its translated position between the two legs; otherwise it
		// would flash back before the return slide.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
				srcView.setVisibility(View.GONE);
				destView.setVisibility(View.VISIBLE);
				
				Animation nextAnimation = new TranslateAnimation(0, 0, delta, 0);
				nextAnimation.setDuration(120);
				nextAnimation.setFillAfter(true);
				nextAnimation.setInterpolator(new AccelerateInterpolator());
				nextAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
						lp.bottomMargin = originalBottomMargin;
						mWebView.setLayoutParams(lp);
						
						// Focus is requested only when the keyboard row is the one revealed, and
						// only after the bar has settled.
						if (destView.getId() == mLlKeyboard.getId()) {
							//让评论输入框获取焦点
							mEtpReviewContent.setFocusableInTouchMode(true);
							mEtpReviewContent.setFocusable(true);
							mEtpReviewContent.requestFocus();
						}
					}
				});
				mRlBottomBar.startAnimation(nextAnimation);
			}
		});
		mRlBottomBar.startAnimation(animation);
	}
	
	/**
	 * The article must be loaded and the text non-empty. user_id is sent only when logged in, so
	 * guests post without it.
	 */
	private void sendReview(final EditText etReviewContent) {
		if (!isLoadedArticle()) {
			return;
		}
		String reviewContent = etReviewContent.getText().toString();
		if (StringUtils.isEmpty(reviewContent)) {
			ViewInject.toast("请输入评论内容!");
			return;
		}
		
		HttpParams params = new HttpParams();
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}
		params.put("id", mNewsId);
		params.put("type", mNewsType);
		params.put("content", reviewContent);
		
		// The loading overlay set here is hidden in onFinish, whichever way the request ends.
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		String url = "https://api.newsfeed.example/v2/index.php/review/comment";
		getHttp().get(url, params, new LSHttpCallBack<NetBean>(aty, NetBean.class) {
			@Override
			public void onSuccess(NetBean netBean) {
				
				// On a non-zero code the server message is shown and the typed text is kept so the
				// user can resend it.
				if (netBean.getCode() != 0) {
					ViewInject.toast(netBean.getMsg());
					return;
				}
				
				etReviewContent.setText("");
				if (netBean.getScore() > 0) {
					ScoreToast.show("发表评论", netBean.getScore());
				} else {
					ViewInject.toast("评论成功");
				}
				
				//发表成功后刷新评论JS事件
				mWebView.loadUrl("javascript:" + AJI_NAME + ".updateCommentEvent()");
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("发表评论失败,请重试!");
			}
			
			public void onFinish() {
				super.onFinish();
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
			};
		});
	}
	
	/**
	 * Reads three bits of the low byte of fullFlag through BitUtils.getBitValue. Bit index 0 drops
	 * the bottom-bar margin, index 1 drops the title-bar margin, and index 2 hides the status bar.
	 * A cleared bit restores the dimension-resource margin or clears the window flags, so every
	 * call sets all three areas.
	 */
	public void setFullScreen(int fullFlag) {
		
		if (BitUtils.getBitValue((byte) fullFlag, 0) == 1) {
			//隐藏Webview底部工具栏区域,底部全屏
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			lp.bottomMargin = 0;
			mWebView.setLayoutParams(lp);
		} else {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			lp.bottomMargin = (int) getResources().getDimension(R.dimen.bottombar_height);
			mWebView.setLayoutParams(lp);
		}
		
		if (BitUtils.getBitValue((byte) fullFlag, 1) == 1) {
			//隐藏Webview顶部区域,顶部全屏
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			lp.topMargin = 0;
			mWebView.setLayoutParams(lp);
		} else {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			lp.topMargin = (int) getResources().getDimension(R.dimen.titlebar_height);
			mWebView.setLayoutParams(lp);
		}
		
		if (BitUtils.getBitValue((byte) fullFlag, 2) == 1) {
			//隐藏状态栏,全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
			// extend past the screen decorations; the else branch removes both.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			//取消全屏
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
	
	//判断设置是或者取消
	public int handleFavorite() {
		if (!isLoadedArticle()) {
			return -1;
		}
		
		boolean ret = mTvpStar.isSelected();
		
		if (isHandleFavorite) {
			return -2;
		}
		
		if (ret) {//已经收藏,那么这次就是取消操作
			isHandleFavorite = true;
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING, "正在发送请求...");
			mMainLoopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handleRemoveFavorite();
				}
			}, 500);
			return 1;
		}
		
		if (!AppContext.getInstance().isLogin()) {
			showLoginActivityForResult(aty, LoginActivity.FAVORITE_REQUEST_CODE);
			return 0;
		}
		
		isHandleFavorite = true;
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING, "正在发送请求...");
		mMainLoopHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleAddFavorite();
			}
		}, 500);
		return 2;
	}
	
	/**
	 * Success code 0 and code 1013 both mark the star selected, but only 0 shows the success
	 * toast; any other code shows the server message and leaves the star unchanged.
	 */
	private void handleAddFavorite() {
		
		HttpParams params = new HttpParams();
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}
		params.put("id", mNewsId);
		params.put("type", mNewsType);
		String url = "https://api.newsfeed.example/v2/index.php/favorite";
		
		getHttp().get(url, params, new LSHttpCallBack<NetBean>(aty, NetBean.class) {
			@Override
			public void onSuccess(NetBean netBean) {
				if (netBean.getCode() != 0 && netBean.getCode() != 1013) {
					ViewInject.toast(netBean.getMsg());
					return;
				}
				mTvpStar.setSelected(true);
				if (netBean.getCode() == 0)
					ViewInject.toast("收藏新闻成功");
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("收藏新闻失败,请重试!");
			}
			
			public void onFinish() {
				super.onFinish();
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				// Keeps the guard up for 1500 ms after completion so rapid taps cannot start
				// another request.
				mMainLoopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isHandleFavorite = false;
					}
				}, 1500);
			};
		});
	}
	
	/**
	 * Mirrors handleAddFavorite: code 0 or 1023 clears the star, any other code only shows the
	 * server message, and the guard is released 1500 ms after the request finishes.
	 */
	private void handleRemoveFavorite() {
		
		HttpParams params = new HttpParams();
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}
		params.put("id", mNewsId);
		params.put("type", mNewsType);
		String url = "https://api.newsfeed.example/v2/index.php/favorite/remove";
		
		getHttp().get(url, params, new LSHttpCallBack<NetBean>(aty, NetBean.class) {
			@Override
			public void onSuccess(NetBean netBean) {
				if (netBean.getCode() != 0 && netBean.getCode() != 1023) {
					ViewInject.toast(netBean.getMsg());
					return;
				}
				
				mTvpStar.setSelected(false);
				ViewInject.toast("已取消收藏");
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast("取消收藏失败,请重试!");
			}
			
			public void onFinish() {
				super.onFinish();
				mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
				mMainLoopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isHandleFavorite = false;
					}
				}, 1500);
			};
		});
	}
	
	public int getNewsId() {
		return mNewsId;
	}
	
	public void setNewsId(int newsId) {
		mNewsId = newsId;
	}
	
	public int getNewsType() {
		return mNewsType;
	}
	
	public void setNewsType(int newsType) {
		mNewsType = newsType;
	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_news);
	}
	
	/**
	 * Replaces the title bar with a logo 36 dp tall at its natural width, sets the right image,
	 * and hides the title text.
	 */
	@Override
	protected void customTB(ImageView ivLeft, ImageView ivRight, TextView tvTitle) {
		super.customTB(ivLeft, ivRight, tvTitle);
		ivLeft.setImageResource(R.drawable.titlebar_liaowang_logo);
		ViewGroup.LayoutParams params = ivLeft.getLayoutParams();
		params.height = DensityUtils.dip2px(aty, 36);
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		ivLeft.setScaleType(ImageView.ScaleType.FIT_XY);
		ivLeft.setAdjustViewBounds(true);
		ivLeft.setLayoutParams(params);
		ivRight.setImageResource(R.drawable.titlebar_news_right_image);
		tvTitle.setVisibility(View.GONE);
	}
	
	/**
	 * The right title-bar button opens the font dialog, which is created once and only after the
	 * article has loaded.
	 */
	@Override
	protected void onClickTBRightBtn() {
		if (!isLoadedArticle()) {
			return;
		}
		if (mFontDialog == null) {
			mFontDialog = new FontDialog(aty);
		}
		mFontDialog.show();
	}
	
	/**
	 * Resumes the web view and starts analytics page tracking under TAG; onPause ends both, so the
	 * calls stay paired.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LswbWebView.onResume(mWebView);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(aty);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LswbWebView.onPause(mWebView);
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(aty);
	}
	
	/**
	 * Dismisses any dialogs that were created, tears down the web view and stops shake listening,
	 * which also releases the sound pool.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mShareDialog != null) {
			mShareDialog.dismiss();
			mShareDialog = null;
		}
		
		if (mFontDialog != null) {
			mFontDialog.dismiss();
			mFontDialog = null;
		}
		
		if (mReviewDialog != null) {
			mReviewDialog.dismiss();
			mReviewDialog = null;
		}
		
		LswbWebView.onDestroy(mWebView);
		unRegisterShakeListen();
	}
	
	/**
	 * Subject-type articles use a different endpoint with the same parameters. On success the bean
	 * gets code 0 and the template page loads, and the page then runs against this activity. Every
	 * failure path stores an error bean instead, which keeps isLoadedArticle false.
	 */
	public void loadArticleContent() {
		
		HttpParams params = new HttpParams();
		
		if (AppContext.getInstance().isLogin()) {
			params.put("user_id", AppContext.getInstance().getLoginUid());
		}
		params.put("id", getNewsId());
		
		String url = "https://api.newsfeed.example/v2/index.php/news/get_content";
		//专题类型的URL修订
		if (AppConfig.SUBJECT_NEWS_TYPE == getNewsType()) {
			url = "https://api.newsfeed.example/v2/index.php/subject/get_content";
		}
		
		mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
		getHttp().get(url, params, new LSHttpCallBack<News>(aty, News.class) {
			
			// An empty body is treated as missing content: the screen shows no data, and an error
			// bean with code -1001 keeps actions disabled.
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (StringUtils.isEmpty(t)) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					mNewsBean = new News.NewsBean();
					mNewsBean.setCode(-1001);
					mNewsBean.setMsg("新闻内容数据不存在");
				}
			};
			
			@Override
			public void onSuccess(News bean) {
				
				// Copies only the server code and message into a fresh bean, so later checks see
				// why loading failed.
				if (bean.getCode() != 0) {
					mEmptyLayout.setErrorType(EmptyLayout.NODATA);
					mNewsBean = new News.NewsBean();
					mNewsBean.setCode(bean.getCode());
					mNewsBean.setMsg(bean.getMsg());
					return;
				}
				
				// The returned info bean carries no status of its own, so code 0 is set here to
				// let isLoadedArticle pass.
				mNewsBean = bean.getInfo();
				mNewsBean.setCode(0);
				mNewsBean.setMsg("success");
				
				setArticleTitle(mNewsBean.getTitle());
				setArticleCoverImg(mNewsBean.getCover_img());
				//填充新闻素材
				//1.是否收藏
				getStar().setSelected(mNewsBean.getIs_favorite() == 1);
				//2.是否关闭评论
				if (mNewsBean.getComment_status() == 0) {
					mTvpChangeToKeyboard.setVisibility(View.GONE);
				}
				//3.获取模版
				if (StringUtils.isEmpty(mNewsBean.getTemplete_url())) {
					mNewsBean.setTemplete_url("http://static.newsfeed.example/app_template/default.html");
				}
				
				mWebView.loadUrl(mNewsBean.getTemplete_url());
				
				if (mNewsBean.getScore() > 0) {
					ScoreToast.show("阅读文章", mNewsBean.getScore());
				}
				
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A network failure stores errorNo as the bean code and shows the error layout,
				// whose tap retries the load.
				mNewsBean = new News.NewsBean();
				mNewsBean.setCode(errorNo);
				mNewsBean.setMsg(strMsg);
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			}
			
		});
	}
	
	public News.NewsBean getNewsBean() {
		return mNewsBean;
	}
	
	public void getLotteryDrawResult(int id, final JsCallback success, final JsCallback error) {
		doGetLotteryDraw(id, true, success, error);
	}
	
	public void getLotteryDrawInfo(int id, final JsCallback success, final JsCallback error) {
		doGetLotteryDraw(id, false, success, error);
	}
	
	/**
	 * A logged-out user is sent to login, and neither callback fires. touchResult chooses the draw
	 * endpoint over the info endpoint. A non-zero code passes the parsed bean to error, and a
	 * network failure passes a NetBean holding errorNo and a fixed message.
	 */
	private void doGetLotteryDraw(int lotteryId, boolean touchResult, final JsCallback success, final JsCallback error) {
		if (!AppContext.getInstance().isLogin()) {
			showLoginActivityForResult(aty, LoginActivity.LOTTERYDRAW_REQUEST_CODE);
			return;
		}
		
		HttpParams params = new HttpParams();
		params.put("id", lotteryId);
		params.put("user_id", AppContext.getInstance().getLoginUid());
		
		String url;
		if (touchResult) {
			url = "https://api.newsfeed.example/v2/index.php/choujiang/luckdraw_handle";
		} else {
			url = "https://api.newsfeed.example/v2/index.php/choujiang/get_info";
		}
		getHttp().get(url, params, new LSHttpCallBack<RedPacket>(aty, RedPacket.class) {
			@Override
			public void onSuccess(RedPacket bean) {
				if (bean.getCode() != 0) {
					error.apply(bean);
					return;
				}
				success.apply(bean);
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				NetBean netBean = new NetBean();
				netBean.setCode(errorNo);
				netBean.setMsg("网络无法连接，请重试");
				error.apply(netBean);
			}
		});
	}
	
	private Vibrator mVibrator;
	/**
	 * Time of the last sensor sample that passed the throttle; 0 until the first one.
	 */
	private long mLastUpdateTime;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	/**
	 * Maps the key 1 to the sound id that SoundPool.load returns; playSound reads that key.
	 */
	private Map<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
	private JsCallback mShakeEvent;
	/**
	 * True while a shake is being handled; it is set when a shake fires and reset 1000 ms later,
	 * blocking repeats.
	 */
	private boolean mAllowShakeEventRequest = false;
	
	/**
	 * Registers for accelerometer events at game rate only when that sensor exists. The event is
	 * marked permanent and stored for repeated use. Any earlier sound pool is released before a
	 * new one loads the reward sound. Without a sensor, no listener, callback or sound is set up,
	 * and the lock flag is cleared in either case.
	 */
	public void registerShakeListen(JsCallback event) {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		
		if (mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
			event.setPermanent(true);
			mShakeEvent = event;
			if (mSoundPool != null) {
				mSoundPool.release();
			}
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
			mSoundMap.put(1, mSoundPool.load(aty, R.raw.reward_sound, 1));
		}
		mAllowShakeEventRequest = false;
	}
	
	/**
	 * Called from onDestroy. The sensor is unregistered only if registration found one.
	 */
	public void unRegisterShakeListen() {
		if (mSensor != null) {
			mSensorManager.unregisterListener(this);
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}
	}
	
	/**
	 * Samples closer together than SHAKE_INTERVAL_TIME are dropped. Speed is the change in
	 * acceleration divided by the elapsed milliseconds, times 100. For example, deltas of 3, 4 and
	 * 0 give a magnitude of 5, and over 50 ms that is 5 / 50 × 100 = 10. The very first sample
	 * measures against zeroed last values and a zero start time.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		// 每50毫秒检测一次
		if ((curTime - mLastUpdateTime) < AppConfig.SHAKE_INTERVAL_TIME) {
			return;
		}
		long diffTime = (curTime - mLastUpdateTime);
		mLastUpdateTime = curTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - mLastX;
		float deltaY = y - mLastY;
		float deltaZ = z - mLastZ;
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 100;
		// The shake fires only when activityState equals 3, the speed reaches
		// SHAKE_SPEED_SHRESHOLD and no earlier shake holds the lock.
		if (activityState == 3 &&
				speed >= AppConfig.SHAKE_SPEED_SHRESHOLD &&
				!mAllowShakeEventRequest) {          //防止频繁请求
			mAllowShakeEventRequest = true;
			playSound();
			mVibrator.vibrate(300);
			mShakeEvent.apply();
			mMainLoopHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAllowShakeEventRequest = false;
				}
			}, 1000);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	/**
	 * Plays the loaded sound at the music stream's current share of its maximum volume. For
	 * example, level 6 of 15 gives 0.4 on both channels, at priority 1, with no loop and normal
	 * rate.
	 */
	private void playSound() {
		AudioManager audioManager = (AudioManager) aty.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		mSoundPool.play(mSoundMap.get(1), volumnRatio, volumnRatio, 1, 0, 1);
	}
}
