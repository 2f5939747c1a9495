/*
 * A user panel that shows the logged-in user's nickname and avatar, or a login prompt with a
 * default image, and forwards clicks on its menu rows to the host activity through
 * MainMenuCallBack. onResume redraws the user header each time and requests the sign status again
 * only when the login state has changed. The callback is held between onAttach and onDetach.
 */
package com.caltemex.liaowang.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.utils.MainMenuCallBack;
import com.caltemex.liaowang.utils.ScoreUtil;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class MainLeftFragmentBack extends KJFragment{

    private MainMenuCallBack mCallBack;

    /**
     * Bound for display only; clicks on the user area arrive through the ll_main_item_user_info
     * view.
     */
    @BindView(id = R.id.iv_main_item_user_head, click = false)
    protected  ImageView mIvMenuItemUserHead;
    @BindView(id = R.id.tv_main_item_user_name, click = false)
    protected  TextView mTvMenuItemUserName;
    @BindView(id = R.id.tv_user_sign, click = true)
    protected  TextView mMenuItemUserSign;

    @BindView(id = R.id.ll_main_item_user_info, click = true)
    protected LinearLayout mMenuItemUserInfo;
    @BindView(id=R.id.tvp_menu_item_right_return, click = true)
    protected TextView mMenuItemRightReturn;
    /**我的收藏**/
    @BindView(id=R.id.rl_main_item_favorite, click = true)
    protected RelativeLayout mMenuItemFavorite;
    /**我的历史**/
    @BindView(id=R.id.rl_main_item_history, click = true)
    protected RelativeLayout mMenuItemHistory;
    /**我的点赞**/
    @BindView(id=R.id.rl_main_item_hittop, click = true)
    protected RelativeLayout mMenuItemHittop;
    /**我的评论**/
    @BindView(id=R.id.rl_main_item_review, click = true)
    protected RelativeLayout mMenuItemReview;
    /**我的奖励**/
    @BindView(id=R.id.rl_main_item_award, click = true)
    protected RelativeLayout mMenuItemAward;
    /**
     * 设置
     **/
    @BindView(id = R.id.rl_main_item_config, click = true)
    protected RelativeLayout mMenuItemConfig;

    /**
     * The shared image loader from KJCore; display fetches the avatar URL into the image view.
     */
    private final KJBitmap mKjb = KJCore.getKJBitmap();

    /**
     * The isLogin field is kept per fragment and null until the first resume, so each new panel
     * fetches its own sign status.
     */
    private static int USER_HEAD_WIDTH = 90;
    private static int USER_HEAD_HEIGHT = 80;
    private Boolean isLogin = null;

    AppContext inst = null;
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent container, so no layout parameters come from one.
        View view = inflater.inflate(R.layout.fragment_main_right, null);

        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // 消费触摸事件，避免穿透到下层视图
        parentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KJLoger.debug("right fragment click");
                // Consuming every touch event on the panel's root stops it from passing to views
                // beneath.
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stays null if the host activity does not implement MainMenuCallBack; it is cleared in
        // onDetach.
        if (activity instanceof MainMenuCallBack) {
            mCallBack = (MainMenuCallBack)activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout made on another screen shows when the user
        // returns.
        AppContext ac = AppContext.getInstance();
        if(ac.isLogin()) {
            mTvMenuItemUserName.setText(ac.getLoginUser().getNick_name());
            // When a logged-in user has no head image, the image view keeps whatever it showed
            // before.
            if(!StringUtils.isEmpty(ac.getLoginUser().getHead_img())) {
                mKjb.display(mIvMenuItemUserHead, ac.getLoginUser().getHead_img());
            }
        } else {
            mTvMenuItemUserName.setText("登录/注册");
            mIvMenuItemUserHead.setImageResource(R.drawable.default_protrait);
        }

        // The sign status is fetched on the first resume and then only when the login state has
        // changed since the last resume.
        if(isLogin == null || ac.isLogin() != isLogin) {
            // The host activity is cast to BaseActivity, and the result is written into the sign
            // view. For example, on the first resume while logged out, isLogin is null, so the
            // request runs and isLogin becomes false; the next resume while still logged out skips
            // it; after a login, true differs from false, so it runs again.
            ScoreUtil.getSignStatus((BaseActivity)getActivity(), mMenuItemUserSign);
            isLogin = ac.isLogin();
        }
        isLogin = ac.isLogin();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        int resId = v.getId();

        // Each bound row id maps to one callback. Ids without a case, such as the sign view, do
        // nothing here beyond the base handling.
        switch (resId) {
            case R.id.tvp_menu_item_right_return :
                mCallBack.onClickReturn();
                break;
            case R.id.rl_main_item_favorite :
                mCallBack.onClickMyFavorite();
                break;
            case R.id.rl_main_item_history :
                mCallBack.onClickMyHistory();
                break;
            case R.id.rl_main_item_hittop :
                mCallBack.onClickMyHittop();
                break;
            case R.id.rl_main_item_review :
                mCallBack.onClickMyReview();
                break;
            case R.id.rl_main_item_award :
                mCallBack.onClickMyAward();
                break;
            case R.id.rl_main_item_config :
                mCallBack.onClickSettings();
                break;
            case R.id.ll_main_item_user_info :
                mCallBack.onClickMySelf();
                break;
        }
    }
}
