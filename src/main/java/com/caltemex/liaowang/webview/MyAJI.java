/*
 * Static methods that each take the hosting WebView first and then report app or device values,
 * act on the activity that owns that WebView, or run login and logout and hand the outcome to a
 * JsCallback. Activity-specific actions check the WebView's context with instanceof and do nothing
 * when the type differs, while getHttp and userLogin cast that context to MyActivity. Login and
 * logout go through the AppContext singleton, which getUserId and getUserInfo later read.
 */
package com.caltemex.liaowang.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.WebView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.LSHttpV2;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.User;
import com.caltemex.liaowang.bean.WebUser;
import com.caltemex.liaowang.ui.activity.BrowserActivity;
import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.ui.activity.SwipeBackActivity;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.wxapi.ShareHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class MyAJI {

    /**
     * Returns null, and callers then skip the request, when there is no WebView, the activity is
     * finishing, or the activity reports no HTTP support; the cast assumes the WebView's context
     * is a MyActivity.
     */
    private static LSHttpV2 getHttp(WebView webView) {
        if (webView == null)
            return null;
        MyActivity myActivity = (MyActivity) webView.getContext();
        if (myActivity == null || myActivity.isFinishing() || !myActivity.isSupportHttpComponent())
            return null;

        return myActivity.getHttp();
    }
    
    
    /**
     * Reports only the first key the iterator yields, as "key: value", so {"a":"1"} gives "a: 1";
     * an empty object or a JSONException gives null.
     */
    public static String passJson2Java(WebView webView, JSONObject jsonObject){
        String retStr = null;

        try{
            Iterator it = jsonObject.keys();
            while (it.hasNext()){
                String key = (String) it.next();
                retStr = key + ": " + jsonObject.getString(key);
                break;
            }
        }catch (JSONException e){

        }

        return retStr;
    }


    public static class RetJavaObj {
        public int intField;
        public String strField;
        public boolean boolField;
    }


    /**
     * Always returns a one-item list holding the fixed values 1, "mine str" and true.
     */
    public static List<RetJavaObj> retJavaObject(WebView webView){
        RetJavaObj retJavaObj1 = new RetJavaObj();
        retJavaObj1.intField = 1;
        retJavaObj1.strField = "mine str";
        retJavaObj1.boolField = true;

        List<RetJavaObj> retJavaObjList = new ArrayList<RetJavaObj>();
        retJavaObjList.add(retJavaObj1);

        return retJavaObjList;
    }

    
    public static String getImeiCode(WebView webView){
        return AppContext.getInstance().getImei();
    }
    

    public static int getOsSdk(WebView webView){
        return Build.VERSION.SDK_INT;
    }
    

    public static String getVersion(WebView webView){
        return AppContext.getInstance().getAppVersion();
    }
    

    public static String getPlatform(WebView webView){
        return "android";
    }
    

    /**
     * Finishes the host activity only when the context is an Activity; otherwise nothing happens.
     */
    public static void closeWindow(WebView webView){
        if (webView.getContext() instanceof Activity){
            ((Activity)webView.getContext()).finish();
        }
    }
    

    public static void enableSwipeBack(WebView webView){
        if (webView.getContext() instanceof SwipeBackActivity){
            ((SwipeBackActivity)webView.getContext()).setSwipeBackEnable(true);
        }
    }
    

    public static void disableSwipeBack(WebView webView){
        if (webView.getContext() instanceof SwipeBackActivity){
            ((SwipeBackActivity)webView.getContext()).setSwipeBackEnable(false);
        }
    }
    

    /**
     * Showing the title bar means leaving full-screen mode, so this passes false and hideTitleBar
     * passes true; non-BrowserActivity hosts ignore both.
     */
    public static void showTitleBar(WebView webView){
        if (webView.getContext() instanceof BrowserActivity){
            ((BrowserActivity)webView.getContext()).setFullScreen(false);
        }
    }
    
    

    public static void hideTitleBar(WebView webView){
        if (webView.getContext() instanceof BrowserActivity){
            ((BrowserActivity)webView.getContext()).setFullScreen(true);
        }
    }
    

    /**
     * Both "message" and "time" are required, and a missing key throws a JSONException that is
     * printed so no toast shows. Only "short" or "long", in any letter case, shows a toast, and
     * any other time value shows nothing.
     */
    public static void toast(WebView webView, JSONObject jsonObject){
        try{
            String strMessage = jsonObject.getString("message");
            String strTime = jsonObject.getString("time");

            if (StringUtils.isEmpty(strMessage))
                return;

            if ("short".equalsIgnoreCase(strTime)){
                ViewInject.toast(webView.getContext(), strMessage);
            } else if ("long".equalsIgnoreCase(strTime))  {
                ViewInject.longToast(strMessage);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    

    /**
     * Shows a dialog titled with the app name that can only be closed with its OK button, because
     * cancelling by back press or outside touch is turned off.
     */
    public static void alert(WebView webView, String strMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(strMessage);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    

    /**
     * Does the same as closeWindow: it finishes the host activity when the context is an Activity.
     */
    public static void goBack(WebView webView){
        if (webView.getContext() instanceof Activity)
            ((Activity)webView.getContext()).finish();
    }
    

    public static void shareUrl(WebView webView, String strShareTitle, String strShareDesc, String strShareURL){
        ShareHelper.showShareDialog(webView.getContext(), strShareTitle, strShareDesc, strShareURL);
    }
    

    public static String getUserId(WebView webView){
        String uId = AppContext.getInstance().getLoginUid();
        // Never returns null, because a missing or empty login id becomes an empty string.
        return StringUtils.isEmpty(uId) ? "" : uId;
    }

    
   
    /**
     * Returns null when nobody is logged in or the conversion fails; otherwise the WebUser is
     * serialized by JsonUtil and parsed back into a JSONObject.
     */
    public static JSONObject getUserInfo(WebView webView){
        if (AppContext.getInstance().isLogin()){
            LoginUser loginUser = AppContext.getInstance().getLoginUser();
            WebUser webUser = new WebUser(loginUser);
            KJLoger.debug(webUser.toString());

            try{
                JSONObject jsonObject = new JSONObject(JsonUtil.toJson(webUser));
                return jsonObject;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return null;
    }
    

    public static void getNetworkType(WebView webView, JSONObject jsonObject, JsCallback succCallback, JsCallback errorCallback){
    }
    

    /**
     * When getHttp yields null this returns without ever calling back; otherwise it posts the
     * credentials and answers through the callback once for each response.
     */
    public static void userLogin(WebView webView, String strUserName, String strPassword, final JsCallback callback){
        LSHttpV2 httpV2 = getHttp(webView);
        if (httpV2 == null)
            return;

        MyActivity myActivity = (MyActivity)webView.getContext();
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_name", strUserName);
        httpParams.put("password", strPassword);
        httpV2.post("https://api.example/v2/index.php/user/login", httpParams, new LSHttpCallBack<User>(myActivity, User.class) {

            @Override
            public void onSuccess(User result) {
                // A nonzero code is a login error from the server, so the raw User goes back to
                // the callback and nothing is saved.
                if (result.getCode() != 0){
                    // login error
                    callback.apply(result);
                    return;
                }

                // Saving first means the login is already stored in AppContext when the callback
                // runs.
                AppContext.getInstance().saveLoginUser(result.getInfo());

                WebUser webUser = new WebUser(result.getInfo());

                callback.apply(webUser);
            }

            @Override
                    public void onFailure(int errorNo, String strMsg) {
                // After the base class handling, a network failure reaches the callback as a
                // NetBean with code -101 and a retry message.
                super.onFailure(errorNo, strMsg);

                NetBean retBean = new NetBean();
                retBean.setCode(-101);
                retBean.setMsg("网络不给力，请重试");
                callback.apply(retBean);
            }
        });
    }
    

    /**
     * Clears the login first, then always answers with a NetBean coded -401 that carries the
     * not-logged-in message.
     */
    public static void userLogout(WebView webView, JsCallback callback){
        AppContext.getInstance().userLogout();

        NetBean retBean = new NetBean();
        retBean.setCode(-401);
        retBean.setMsg("用户未登录");

        callback.apply(retBean);
    }

    /**
     * This method, both overloadMethod variants and retBackPassJson return their argument
     * unchanged.
     */
    public static long passLongType(WebView webView, long val){
        return val;
    }

    public static int overloadMethod(WebView webView, int val){
        return val;
    }
    public static String overloadMethod(WebView webView, String val){
        return val;
    }

    public static JSONObject retBackPassJson(WebView webView, JSONObject jsonObject){
        return jsonObject;
    }

}
