/*
 * Shows a full-width dialog at the bottom of the screen with five share buttons and hands the
 * chosen share to ShareSDK. The caller stores a title, link and image URL with setShareInfo before
 * the user taps. Each tap goes through one click listener, which checks the title and link, picks
 * a per-target method by view id and then dismisses the dialog. Every target method builds
 * ShareParams from the three stored fields and attaches the same result listener, whose callbacks
 * do nothing.
 */
package com.caltemex.liaowang.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.caltemex.liaowang.R;

import java.util.HashMap;

public class ShareDialog extends Dialog {
    private Context mContext;
    /**
     * Holds this dialog so the anonymous click listener can dismiss it.
     */
    private Dialog  mDialog;
    private String  mTitle;
    private String  mUrl;
    private String  mImageUrl;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_bottom);
        mContext = context;
        mDialog = this;
        // ShareSDK is set up here, before any click can call ShareSDK.getPlatform.
        ShareSDK.initSDK(context);
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_cotent_share, null);
        contentView.findViewById(R.id.ly_share_qq)
                .setOnClickListener(mWidgetOnClick);
        contentView.findViewById(R.id.ly_share_qzone)
                .setOnClickListener(mWidgetOnClick);
        contentView.findViewById(R.id.ly_share_sina_weibo)
                .setOnClickListener(mWidgetOnClick);
        contentView.findViewById(R.id.ly_share_weichat)
                .setOnClickListener(mWidgetOnClick);
        contentView.findViewById(R.id.ly_share_weichat_circle)
                .setOnClickListener(mWidgetOnClick);
        setContentView(contentView);
    }

    /**
     * Assigned by a field initializer, which Java runs before the constructor body, so it is
     * already set when the constructor registers it on the five buttons.
     */
    private View.OnClickListener mWidgetOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Returning here skips the dismiss below, so with an empty title or link the dialog
            // stays open and nothing is shared.
            if (!checkCanShare())
                return;
            // The context is cast to Activity, so the dialog must be built with an Activity
            // context; a finishing activity gets no share.
            if (mContext == null || ((Activity) mContext).isFinishing())
                return;
            switch (v.getId()) {
                case R.id.ly_share_qq:
                    shareToQQ();
                    break;
                case R.id.ly_share_qzone:
                    shareToQZone();
                    break;
                case R.id.ly_share_sina_weibo:
                    shareToSinaWeibo();
                    break;
                case R.id.ly_share_weichat:
                    shareToWeiChat();
                    break;
                case R.id.ly_share_weichat_circle:
                    shareToWeiChatCircle();
                    break;
            }

            // Reached for any click that passed both checks, including an id the switch does not
            // match.
            mDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window to the bottom edge, and the lines below widen it to the full display
        // width.
        getWindow().setGravity(Gravity.BOTTOM);
        Display dis = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = dis.getWidth();
        getWindow().setAttributes(wl);
    }

    /**
     * 设置分享内容
     *
     * @param title
     * @param shareUrl
     * @param imageUrl
     */
    public void setShareInfo(String title, String shareUrl, String imageUrl) {
        // Stored as given with no checks; checkCanShare tests the title and link only when a
        // button is clicked, and the image URL may stay null.
        mTitle = title;
        mUrl = shareUrl;
        mImageUrl = imageUrl;
    }

    /**
     * 分享到微信朋友圈
     */
    private void shareToWeiChatCircle() {
        // Same steps as the other target methods: fetch the platform, attach the shared listener,
        // then share the common parameters.
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        //分享结果的监听
        platform.setPlatformActionListener(actionListener);
        //分享信息
        Platform.ShareParams shareParams = getShareParams();
        platform.share(shareParams);
    }

    /**
     * 分享到微信好友
     */
    private void shareToWeiChat() {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        //分享结果的监听
        platform.setPlatformActionListener(actionListener);
        //分享信息
        Platform.ShareParams shareParams = getShareParams();
        platform.share(shareParams);

    }

    /**
     * 分享到新浪微博
     */
    private void shareToSinaWeibo() {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        //分享结果的监听
        platform.setPlatformActionListener(actionListener);
        //分享信息
        Platform.ShareParams shareParams = getShareParams();
        platform.share(shareParams);
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        //分享结果的监听
        platform.setPlatformActionListener(actionListener);
        //分享信息
        Platform.ShareParams shareParams = getShareParams();
        platform.share(shareParams);
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQZone() {
        // Builds the same fields as getShareParams but sends them through the QQ platform rather
        // than a separate one.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mTitle);
        sp.setTitleUrl(mUrl);
        sp.setText(mTitle);
        sp.setImageUrl(mImageUrl);
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl("http://site.example");
        //初始化平台信息
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        //分享结果的监听
        platform.setPlatformActionListener(actionListener);
        // execute the share operation
        platform.share(sp);
    }

    /**
     * Shared by all five targets; its callbacks are empty, so share results, errors and cancels
     * are ignored.
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            //分享成功的回调
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            //分享中遇到错误的回调
        }

        @Override
        public void onCancel(Platform platform, int i) {
            //取消分享的回调
        }
    };

    /**
     * The title doubles as the body text, and the site name comes from the app_name string
     * resource.
     */
    private Platform.ShareParams getShareParams() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(mTitle);
        sp.setTitleUrl(mUrl);
        sp.setText(mTitle);
        sp.setImageUrl(mImageUrl);
        sp.setSite(mContext.getResources().getString(R.string.app_name));
        sp.setSiteUrl("http://site.example");
        return sp;
    }

    /**
     * True only when both the title and the link are non-null and non-empty.
     */
    private boolean checkCanShare() {
        if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mUrl))
            return false;
        return true;
    }
}
