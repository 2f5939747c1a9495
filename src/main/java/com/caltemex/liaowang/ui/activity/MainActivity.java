/*
 * Main screen that places three fragments into the left, middle and right panes of a DrawerLayout
 * and lets the title-bar buttons toggle the side drawers. It implements MainMenuCallBack, so menu
 * items open other screens. Pages that need an account go through showLoginActivity, and the rest
 * go through showActivity. initData builds the exit helper and the fragments, and initWidget then
 * places them and starts an update check. The Back key is handed to DoubleClickExitHelper, and a
 * RESULT_OK under the sign request code triggers sign handling.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.AppProperties;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.VersionUpgradeMgr;
import com.caltemex.liaowang.ui.fragment.MainLeftFragment;
import com.caltemex.liaowang.ui.fragment.MainRightFragment;
import com.caltemex.liaowang.ui.fragment.MainWrapFragment;
import com.caltemex.liaowang.utils.DoubleClickExitHelper;
import com.caltemex.liaowang.utils.MainMenuCallBack;
import com.caltemex.liaowang.utils.ScoreUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * MainActivity.java
 * Class Intro 主Activity,承载app的几个主要页面,并负责实现其相应的接口
 */
public class MainActivity extends TitleBarActivity implements MainMenuCallBack {
    public static final int REQUEST_PERMISSION_FOR_UMPUSHSERVICE = 1;

    @BindView(id = R.id.drawer_layout_main)
    private DrawerLayout mDrawerLayout;

    private MainLeftFragment mFragmentMainLeft;
    private MainWrapFragment mFragmentMainMiddle;
    private MainRightFragment mFragmentMainRight;

    private DoubleClickExitHelper mDoubleClickExitHelper;
    public static final String TAG = "MainActivity";

    /**
     * Push-registration callback that stores the device token in the app properties; the
     * properties are read, changed and saved back, so other stored settings are kept.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onSuccess(String deviceToken) {
            // An empty token is skipped, so a token saved earlier is not overwritten with an empty
            // one.
            if (!StringUtils.isEmpty(deviceToken)) {
                AppProperties properites = AppContext.getInstance().getProperites();
                properites.setDeviceToken(deviceToken);
                AppContext.getInstance().saveProperties(properites);
            }
            KJLoger.debug("umeng register callback device_token:" + deviceToken);
        }

        @Override
        public void onFailure(String s, String s1) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // LoginActivity sets RESULT_OK on its "FUNCTION" path, so a sign request that had
                // to log in first still ends in ScoreUtil.handleUserSign here.
                case LoginActivity.SIGN_REQUEST_CODE:
                    ScoreUtil.handleUserSign();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void initTitleBarWidget() {
        super.initTitleBarWidget();
        // The title is shown as an image; onResume still sets the text view, which stays hidden.
        mTvTitleBarTitleText.setVisibility(View.GONE);
        mIvTitleBarTitleImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUMPushService();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();
        KJLoger.debug("call main initData method");
        // initWidget reads the fragments created here, so this must run before it or
        // changeFragment would receive null.
        mDoubleClickExitHelper = new DoubleClickExitHelper(aty);
        mFragmentMainMiddle = new MainWrapFragment();
        mFragmentMainLeft = new MainLeftFragment();
        mFragmentMainRight = new MainRightFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeFragment(R.id.layout_main_left, mFragmentMainLeft);
        changeFragment(R.id.layout_main_middle, mFragmentMainMiddle);
        changeFragment(R.id.layout_main_right, mFragmentMainRight);
        // versionUpgradeMgr is a field this class does not declare; checkUpdate starts the update
        // check as soon as the widgets are set up.
        versionUpgradeMgr = new VersionUpgradeMgr(aty, false);
        versionUpgradeMgr.checkUpdate();
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The Back key is handled entirely by the helper, which decides from its return value
            // whether the key is consumed; other keys go to the superclass.
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickTBLeftBtn() {
        super.onClickTBLeftBtn();
        // At most one drawer is left open: with the right drawer open, a tap closes it and then
        // opens the left one, and with the left open, a tap only closes it.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onClickTBRightBtn() {
        super.onClickTBRightBtn();
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // closeDrawers closes every drawer, which has the same effect as closing the right
            // one, since opening a drawer here always closes the other first.
            mDrawerLayout.closeDrawers();
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTvTitleBarTitleText.setText(getString(R.string.app_name));

        // Analytics sessions need onResume and onPause paired on the same context, so both use
        // aty.
        MobclickAgent.onResume(aty);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(aty);
    }

    @Override
    public void onClickMySelf() {
        // Member-only pages go through showLoginActivity, while settings, query, activities and
        // games use showActivity and open without an account check.
        showLoginActivity(aty, MemberActivity.class);
    }

    @Override
    public void onClickMyFavorite() {
        showLoginActivity(aty, FavortiteActivity.class);
    }

    @Override
    public void onClickMyReview() {
        showLoginActivity(aty, ReviewActivity.class);

    }

    @Override
    public void onClickMyAward() {
        showLoginActivity(aty, AwardActivity.class);
    }

    @Override
    public void onClickMyHittop() {
        showLoginActivity(aty, HittopActivity.class);
    }

    @Override
    public void onClickMyHistory() {
        showLoginActivity(aty, HistoryActivity.class);
    }

    @Override
    public void onClickSettings() {
        showActivity(aty, SettingActivity.class);
    }

    @Override
    public void onClickIndex() {
        // Returning to the index just closes any open drawer, which uncovers the middle fragment
        // already in place.
        onClickReturn();
    }

    @Override
    public void onClickQuery() {
        KJLoger.debug("open query page click");
        showActivity(aty, FacilitateActivity.class);
    }

    @Override
    public void onClickActive() {
        KJLoger.debug("open active page click");
        showActivity(aty, ActiveListActivity.class);
    }

    @Override
    public void onClickSuggest() {
        KJLoger.debug("open suggest page click");
        showLoginActivity(aty, SuggestActivity.class);
    }

    @Override
    public void onClickGame() {
        showActivity(aty, GameListActivity.class);
    }

    @Override
    public void onClickReturn() {
        KJLoger.debug("click return button");
        // Checking first avoids calling closeDrawers when both drawers are already closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT) || mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }
    }

    private void startUMPushService() {
    }
}
