/*
 * Builds and opens the ShareSDK one-key share dialog for news articles, plain content and web
 * pages. Each public method initializes ShareSDK, fills a new OnekeyShare with title, link, text,
 * image and site name, attaches a PlatformActionListener and shows it. No state is kept between
 * calls except the site address. The overloads differ in what follows a share: the article variant
 * reports success to ScoreUtil, the plain variant only logs errors, and the web-view variant sends
 * a status object to a JsCallback.
 */
package com.caltemex.liaowang.wxapi;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.JSONBean;
import com.caltemex.liaowang.utils.ScoreUtil;
import com.caltemex.liaowang.webview.JsCallback;

import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class ShareHelper {
    //网站地址
    private static String SITE_URL = "http://www.news.example";
    /**
     * Passes a null text to the five-argument overload, so the shared text falls back to the
     * title. The image is attached only if imageUrl is non-empty.
     */
    public static void showShareDialog(final Context context, String title, String imageUrl, String url){
        showShareDialog(context,title,null,imageUrl,url);
    }
    // imageUrl未使用，始终分享固定的logo图片
    public static void showShareDialog(final Context context, String title, String url, String imageUrl, final int newsId, final int newsType){
        // Initialization is repeated before every OnekeyShare is built, so callers need not set up
        // ShareSDK first.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("");
        // imageUrl是图片的网络路径
        oks.setImageUrl("http://static.news.example/app/logo120.jpg");
        // url是分享的链接
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(AppContext.getInstance().getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(SITE_URL);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Only a completed share reaches ScoreUtil. Errors are only logged and
                // cancellations are ignored.
                ScoreUtil.shareArticleSuccess(context, newsId, newsType);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                KJLoger.debug("onError:" + platform.toString() + throwable.getMessage());
            }
            @Override
            public void onCancel(Platform platform, int i) {
            }
        });


        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Shares general content with no action on completion, and siteUrl is not set. For example,
     * with text null or "" and title "Hello", the shared text is "Hello".
     */
    public static void showShareDialog(final Context context, String title, String text, String imageUrl, String url){
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本，为空时使用标题
        if(StringUtils.isEmpty(text)){
            oks.setText(title);
        }else{
            oks.setText(text);
        }
        // imageUrl是图片的网络路径
        if(!StringUtils.isEmpty(imageUrl)){
            oks.setImageUrl(imageUrl);
        }
        // url是分享的链接
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(AppContext.getInstance().getResources().getString(R.string.app_name));

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                KJLoger.debug("onError:" + platform.toString());
            }
            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        // 启动分享GUI
        oks.show(context);
    }
    /**
     * 分享H5页面
     * @param context 上下文
     * @param platform 指定分享平台，为空时弹出平台选择
     * @param title 标题
     * @param text 分享文本
     * @param imageUrl 图片地址
     * @param url 分享链接
     * @param callback 分享结果回调
     */
    public static void webViewShare(final Context context, String platform, String title, String text, String imageUrl, String url, final JsCallback callback){
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(text);
        // imageUrl是图片的网络路径
        if(!StringUtils.isEmpty(imageUrl)){
            oks.setImageUrl(imageUrl);
        }
        oks.setUrl(url);
        // site是分享此内容的网站名称
        oks.setSite(AppContext.getInstance().getResources().getString(R.string.app_name));

        // A null platform leaves the target unset. Any non-null value, even an empty string, is
        // passed to setPlatform.
        oks.setDialogMode();
        if(platform!=null){
            oks.setPlatform(platform);
        }

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                if(callback!=null){
                    // The page receives a JSONBean code with a message naming the platform: 0 for
                    // success, -1 for failure, -2 for cancel. With a null callback the outcome is
                    // dropped, though errors are still logged.
                    callback.apply(new JSONBean(0, null, "分享到" + platform.getName() + "成功"));
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                KJLoger.debug("onError:" + platform.toString());
                if(callback!=null){
                    callback.apply(new JSONBean(-1, null, "分享到" + platform.getName() + "失败"));
                }
            }
            @Override
            public void onCancel(Platform platform, int i) {
                if(callback!=null){
                    callback.apply(new JSONBean(-2, null, "取消分享到" + platform.getName()));
                }
            }
        });

        // 启动分享GUI
        oks.show(context);
    }
}
