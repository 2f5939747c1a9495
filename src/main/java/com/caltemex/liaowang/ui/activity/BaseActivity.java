/*
 * Common base for the app's screens. onCreate fixes the window to no title bar and portrait,
 * starts the Umeng push agent, and exits the app when the running package name differs from the
 * expected literal. The show* helpers decide which screen a news item, link, activity or gated
 * feature opens, and they put ids and callback data into bundles. Screens that need a login are
 * routed through LoginActivity, which receives the target class name and its arguments. The class
 * also owns one lazily created progress dialog and a main-looper Handler, and both are cleaned up
 * in onDestroy.
 */
package com.caltemex.liaowang.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.content.pm.ActivityInfo;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.utils.DialogHelp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.StringUtils;

public abstract class BaseActivity extends MyActivity {
	private ProgressDialog _waitDialog;
	private boolean _isVisible;
	protected PushAgent mPushAgent;
	protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and before any content view is set, because Android
		// rejects window features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题  
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		_isVisible = true;
		super.onCreate(savedInstanceState);

		// Dropping the support-library fragment state keeps the FragmentManager from recreating
		// saved fragments when the activity is restored.
		if (savedInstanceState != null)
			savedInstanceState.remove("android:support:fragments");
		
		MobclickAgent.setDebugMode(false);
		
		mPushAgent = PushAgent.getInstance(AppContext.getInstance());
		mPushAgent.onAppStart();

		// 包名不符时退出应用
		if (!"com.caltemex.liaowang".equals(getApplication().getPackageName()))
			KJActivityStack.create().AppExit(aty);
	}

	public void showNewsCommentActivity(Context context, int id, int newsType) {
		Bundle bundle = new Bundle();
		bundle.putInt("news_id", id);
		bundle.putInt("news_type", newsType);
		showActivity((MyActivity) context, CommentActivity.class, bundle);
	}
	
	public void showRedPacketActivity(Activity activity, int redPacketId, String title, String url, String image, int news_id, int news_type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("redPacketId", redPacketId);
		bundle.putString("redPacketShareTitle", title);
		bundle.putString("redPacketShareUrl", url);
		bundle.putString("redPacketShareImage", image);
		bundle.putInt("redPacketNewsId", news_id);
		bundle.putInt("redPacketNewsType", news_type);
		showLoginActivity(activity, RedPacketActivity.class, bundle);
	}
	
 	public void showMainNewsActivity(Context context, int id, int newsType, int subjectId, int linkType, String linkUrl) {
		// Order of checks: an external link (linkType 1 with a URL) wins, then a subject with a
		// positive subjectId, else a plain news page; e.g. newsType SUBJECT with subjectId 0 opens
		// NewsActivity as common news.
		if (linkType == 1 && !StringUtils.isEmpty(linkUrl))
			((BaseActivity) context).showBrowserActivity(null, linkUrl);
		else if (newsType == AppConfig.SUBJECT_NEWS_TYPE && subjectId > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("subject_id", subjectId);
			showActivity((MyActivity) context, SubjectActivity.class, bundle);
		} else
			showNewsActivity(context, id, AppConfig.COMMON_NEWS_TYPE, linkType, linkUrl);
	}

	public void showNewsActivity(Context context, int id, int newsType, int linkType, String linkUrl) {
		if (linkType == 1 && !StringUtils.isEmpty(linkUrl)) {
			((BaseActivity) context).showBrowserActivity(null, linkUrl);
		} else {
			// Any unknown news type is normalised to common news before it goes into the bundle.
			if (newsType != AppConfig.SUBJECT_NEWS_TYPE && newsType != AppConfig.COMMON_NEWS_TYPE)
				newsType = AppConfig.COMMON_NEWS_TYPE;
			
			Bundle bundle = new Bundle();
			bundle.putInt("news_id", id);
			bundle.putInt("news_type", newsType);
			showActivity((MyActivity) context, NewsActivity.class, bundle);
		}
	}

	public void showBrowserActivity(String title, String url) {
		// find() is used, so a match can sit inside a longer URL; e.g. .../news/123.html opens
		// news 123 as common news, while .../news/123-2.html fails the first pattern (a hyphen
		// follows the digits) and opens 123 as subject news. Any other URL goes to
		// BrowserActivity.
		Pattern pattern = Pattern.compile("http://m\\.newsapp\\.example/news/(\\d+)\\.html", Pattern.CASE_INSENSITIVE);
		Pattern pattern2 = Pattern.compile("http://m\\.newsapp\\.example/news/(\\d+)\\-2\\.html", Pattern.CASE_INSENSITIVE);
		
		Matcher matcher = pattern.matcher(url);
		Matcher matcher2 = pattern2.matcher(url);
		if (matcher.find()) {
			showNewsActivity(aty, Integer.valueOf(matcher.group(1)), AppConfig.COMMON_NEWS_TYPE, 0, null);
		} else if (matcher2.find()) {
			showNewsActivity(aty, Integer.valueOf(matcher2.group(1)), AppConfig.SUBJECT_NEWS_TYPE, 0, null);
		} else {
			Intent intent = new Intent(aty, BrowserActivity.class);
			intent.putExtra(BrowserActivity.BROWSER_TITLE_KEY, title);
			intent.putExtra(BrowserActivity.BROWSER_URL_KEY, url);
			showActivity(aty, intent);
		}

	}
	
	public void showActiveActivity(int activeId) {
		Intent intent = new Intent(aty, ActiveDetailActivity.class);
		intent.putExtra(ActiveDetailActivity.ACTIVE_ID_KEY, activeId);
		showActivity(aty, intent);
	}

	protected void showLoginActivity(Activity activity, Class<?> cls) {
		showLoginActivity(activity, cls, null);
	}
	
	/**
	 * When logged out, LoginActivity opens instead, with callback type ACTIVITY, the target's
	 * canonical class name and any args nested under the key bundle.
	 */
	protected void showLoginActivity(Activity activity, Class<?> cls, Bundle args) {
		if (AppContext.getInstance().isLogin()) {
			if (args != null)
				showActivity(activity, cls, args);
			else
				showActivity(activity, cls);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString(LoginActivity.CALLBACK_TYPE_KEY, "ACTIVITY");
			bundle.putString(LoginActivity.CALLBACK_NAME_KEY, cls.getCanonicalName());
			if (args != null)
				bundle.putBundle("bundle", args);
			showActivity(activity, LoginActivity.class, bundle);
		}
	}

	/**
	 * Started from this activity with startActivityForResult, so the result for this code comes
	 * back to this activity's onActivityResult, not to the activity passed in.
	 */
	public void showLoginActivityForResult(Activity activity, int code) {
		Bundle bundle = new Bundle();
		bundle.putString(LoginActivity.CALLBACK_TYPE_KEY, "FUNCTION");
		bundle.putInt(LoginActivity.CALLBACK_CODE_KEY, code);
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, code);
	}
	
	public void showMemberActivityForResult(Activity activity, int code) {
		Intent intent = new Intent();
		intent.setClass(activity, MemberActivity.class);
		startActivityForResult(intent, code);
	}

	public void hideWaitDialog() {
		if (_isVisible && _waitDialog != null) {
			_waitDialog.dismiss();
			_waitDialog = null;
		}
	}

	public ProgressDialog showWaitDialog() {
		return showWaitDialog(R.string.data_loading);
	}

	public ProgressDialog showWaitDialog(int resid) {
		return showWaitDialog(getString(resid));
	}

	/**
	 * The dialog is created once and reused; each call updates its message and shows it again.
	 * Returns null when the activity is not marked visible.
	 */
	public ProgressDialog showWaitDialog(String text) {
		if (_isVisible) {
			if (_waitDialog == null) {
				_waitDialog = DialogHelp.getWaitDialog(this, text);
			}
			if (_waitDialog != null) {
				_waitDialog.setMessage(text);
				_waitDialog.show();
			}
			return _waitDialog;
		}
		return null;
	}

	public void setWaitDialogMessage(String message) {
		if (_isVisible) {
			if (_waitDialog != null) {
				_waitDialog.setMessage(message);
			}
		}
	}
	
	public Handler getBaseMainLoopHandler()
	{
		return mMainLoopHandler;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideWaitDialog();
		if (mMainLoopHandler != null)
		{
			// Passing null clears every pending runnable and message, so nothing posted through
			// getBaseMainLoopHandler runs after the activity is destroyed.
			mMainLoopHandler.removeCallbacksAndMessages(null);
		}
	}
}
