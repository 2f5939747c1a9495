// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat requests arrive at (none arrive here).
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * 微信回调页面基类，子类覆写两个回调。
 */
public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
