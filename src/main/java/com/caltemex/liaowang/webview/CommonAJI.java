/*
 * Static methods, each taking the calling WebView first, that give the page device and app facts
 * such as network type, device id, platform, version and user id. They also drive the host window
 * (title bar margin, swipe-back, closing, toasts and alerts), share content, manage login state
 * and echo values back unchanged. Login state comes from the AppContext singleton. userLogin posts
 * credentials through the http object that getHttp finds on the hosting activity, and answers
 * through a JsCallback once the request ends. Several methods cast the view's context to a
 * specific activity class, so they work only when the view is hosted by that class.
 */
package com.caltemex.liaowang.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.LSHttpV2;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.User;
import com.caltemex.liaowang.bean.WebUser;
import com.caltemex.liaowang.ui.activity.BrowserActivity;
import com.caltemex.liaowang.ui.activity.ImagePreviewActivity;
import com.caltemex.liaowang.ui.activity.LoginActivity;
import com.caltemex.liaowang.ui.activity.MemberActivity;
import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.ui.activity.SwipeBackActivity;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.wxapi.ShareHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class CommonAJI extends HostJsScope {

	/**
	 * Returns null when there is no view, the hosting activity is finishing, or it does not
	 * support the http component; callers treat null as nothing to do.
	 */
	private static LSHttpV2 getHttp(WebView webview){
		if (webview==null) {
			return null;
		}
		MyActivity activity=(MyActivity) webview.getContext();
		if (activity==null || activity.isFinishing()) {
			return null;
		}
		if (activity.isSupportHttpComponent()==false) {
			return null;
		}
		return activity.getHttp();
	}
	
    /**
     * Reads only the first key the iterator yields and returns it as "key: value", e.g. {"a":1}
     * gives "a: 1"; an empty object, or a value getString rejects, gives null.
     */
    public static String passJson2Java(WebView webview, JSONObject json) {
    	Iterator<String> it = json.keys();
    	if (it.hasNext()) {
    		String key;
			try {
				key = it.next();
				return key + ": " + json.getString(key);
			} catch (JSONException e) {
			}
    	}
    	return null;
    }

	/**
	 * Maps the active connected network to "wifi" or "wwan" by its type name; no active network, a
	 * disconnected one, or any other type name yields "fail".
	 */
	public static String getNetworkType(WebView webview) {
		ConnectivityManager con = (ConnectivityManager) webview.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = con.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			String typeName = activeNetwork.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				return "wifi";
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				return "wwan";
			}
		}
		return "fail";
	}

    public static void setWindowSwipBack(WebView webview, boolean isFlag){
    	Context context=webview.getContext();
    	SwipeBackActivity activity=(SwipeBackActivity)context;
    	activity.setSwipeBackEnable(isFlag);
    }
    
	public static void setWindowTitleBar(WebView webview, boolean isFlag) {
		KJLoger.debug("titlebar show flag:" + isFlag);

		Context context = webview.getContext();

		// Showing the title bar pushes the view down by the titlebar_height dimension in pixels,
		// truncated to int; hiding sets the top margin back to 0. The layout params must be
		// MarginLayoutParams or the cast throws.
		if (isFlag) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webview
					.getLayoutParams();
			params.topMargin = (int) context.getResources().getDimension(
					R.dimen.titlebar_height);
			webview.setLayoutParams(params);
		} else {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webview
					.getLayoutParams();
			params.topMargin = 0;
			webview.setLayoutParams(params);
		}
	}
    
    public static String getDeviceId(WebView webview) {
        return AppContext.getInstance().getImei();
    }

    public static String getPlatform(WebView webview) {
        return "android";
    }

    public static String getVersion(WebView webview) {
        return AppContext.getInstance().getAppVersion();
    }

    /**
     * Returns its argument unchanged, as do the String overload, passLongType and retBackPassJson.
     */
    public static int overloadMethod(WebView webview, int i) {
        return i;
    }

    public static String overloadMethod(WebView webview, String s) {
        return s;
    }

    public static void toast(WebView webview , String text){
    	ViewInject.toast(webview.getContext(), text);
    }
    
    public static void longToast(WebView webview,String text){
    	ViewInject.longToast(webview.getContext(), text);
    }
    
    public static long passLongType(WebView webview, long time) {
    	return time;
    }
	
	/**
	 * Alerts the milliseconds between the passed time and now, e.g. a time taken 1000 ms earlier
	 * shows 1000; time must use the same epoch-millisecond base as System.currentTimeMillis.
	 */
	public static void testLossTime(WebView webview, long time) {
		alert(webview, String.valueOf(System.currentTimeMillis() - time));
	}
	
	/**
	 * Titled with the app name and not cancelable, so only the OK button dismisses it; the int and
	 * boolean overloads convert their value to text and come here.
	 */
	public static void alert(WebView webview , String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(webview.getContext());
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	public static void alert(WebView webview, int value) {
		alert(webview, String.valueOf(value));
	}

	public static void alert(WebView webview, boolean value) {
		alert(webview, String.valueOf(value));	
	}
	
    /**
     * Finishes the host only when its context is an Activity; any other context is left alone.
     */
    public static void closeWindow(WebView webview){
    	if (webview.getContext() instanceof Activity) {
    		((Activity)webview.getContext()).finish();
    	}
    }
    
    
	public static void share(WebView webview, String platform, String title,
			String desc, String imageUrl, String link,
			JsCallback jsCallback) {
		// All arguments pass through unchanged; the callback is handed to ShareHelper rather than
		// called here.
		ShareHelper.webViewShare(webview.getContext(), platform, title, desc,
				imageUrl, link, jsCallback);
    }

	public static String getUserId(WebView webview) {
		String id = AppContext.getInstance().getLoginUid();
		// Anything StringUtils.isEmpty reports becomes an empty string.
		return StringUtils.isEmpty(id) ? "" : id;

	}
	
    public static void getUserInfo(WebView webview, JsCallback jsCallback){
    	// A logged-in user is answered with a WebUser built from the stored login user; otherwise
    	// a NetBean with code -1.
    	if (AppContext.getInstance().isLogin()) {
    		LoginUser loginUser = AppContext.getInstance().getLoginUser();
    		jsCallback.apply(new WebUser(loginUser));
    	} else {
    		jsCallback.apply(new NetBean(-1, "用户尚未登录"));
    	}
    }
    
    public static void userLogin(WebView webview,String name,String password,final JsCallback jsCallback){
    	final LSHttpV2 http=getHttp(webview);
    	// With no http object the method returns without calling jsCallback, so the page gets no
    	// answer.
    	if (http==null) {
			return ;
		}
    	MyActivity activity=(MyActivity) webview.getContext();
    	
    	final HttpParams params=new HttpParams();
    	params.put("user_name", name);
    	params.put("password", password);
    	String loginUrl="https://api.news.example/v2/index.php/user/login";
    	
    	http.post(loginUrl, params, new  LSHttpCallBack<User>(activity, User.class){
    		@Override
    		public void onSuccess(User t) {
    			// A non-zero code sends the response User back as is. Code 0 saves the info in
    			// AppContext first, so later getUserInfo and getUserId calls see the new login,
    			// and then answers with a WebUser.
    			if (t.getCode()!=0) {
					jsCallback.apply(t);
				}else {
					AppContext.getInstance().saveLoginUser(t.getInfo());
					WebUser webUser=new WebUser(t.getInfo());
					jsCallback.apply(webUser);
				}
    		};
    		
    		@Override
    		public void onFailure(int errorNo, String strMsg) {
    			// The parent handler runs first; the page then gets a NetBean with code -101.
    			super.onFailure(errorNo, strMsg);
    			NetBean bean=new NetBean();
    			bean.setCode(-101);
    			bean.setMsg("网络不给力，请重试");
    			jsCallback.apply(bean);
    		};
		});
    }
    
    public static void userLogout(WebView webview,JsCallback jsCallback){
    	// Code 0 is returned only when a user was logged in; otherwise -1, as in getUserInfo.
    	if (AppContext.getInstance().isLogin()) {
    		AppContext.getInstance().userLogout();
    		jsCallback.apply(new NetBean(0, "退出登录成功"));
    	} else {
    		jsCallback.apply(new NetBean(-1, "用户尚未登录"));
		}
    }
    
    
	public static void showImagePreview(WebView webview, int position,
			JSONArray images) {
		List<String> mList = new ArrayList<String>();

		// Entries that getString rejects are logged and skipped, while position is forwarded
		// unchanged.
		for (int i = 0; i < images.length(); i++) {
			try {
				mList.add(images.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		ImagePreviewActivity.showImagePrivew(webview.getContext(), position,
				mList.toArray(new String[mList.size()]));
		
    }
    
    
	public static void _openUserCenter_(WebView webview, JsCallback jsCallback) {
		// The context must be a BrowserActivity. A given callback is stored on it before it starts
		// the member screen when logged in or the login screen otherwise, each with its own
		// request code.
		BrowserActivity activity=(BrowserActivity)webview.getContext();
    	if (AppContext.getInstance().isLogin()) {
    		if (jsCallback!=null) {
    			activity.setJsCallback(jsCallback);
			}
    		activity.showMemberActivityForResult(activity,MemberActivity.WEBVIEW_MEMBER_REQUEST_CODE);
    	} else {
    		if (jsCallback!=null) {
    			activity.setJsCallback(jsCallback);
    		}
    		activity.showLoginActivityForResult(activity,LoginActivity.WEBVIEW_LOGIN_REQUEST_CODE);
		}
    }

    
    public static JSONObject retBackPassJson(WebView webview, JSONObject json) {
        return json;
    }

    public static class RetJavaObj {
        public int intField;
        public String strField;
        public boolean boolField;
    }
}
