/*
 * Main screen activity: it hosts a drawer layout with a menu fragment and a content fragment, and
 * turns menu callbacks into screen launches. On start it checks location permission on Android 6.0
 * and above, then starts a Baidu location client whose first fix triggers a single app-start
 * report sent by HTTP GET. If permission is denied, the report goes out without coordinates. About
 * three seconds after the request finishes, the location client is stopped. The fragments are
 * created in initData and placed in initWidget, so initWidget depends on initData having run.
 * Umeng analytics session calls follow onResume and onPause, and a Umeng register callback stores
 * the push device token.
 */
package com.caltemex.liaowang.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.AppProperties;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.VersionUpgradeMgr;
import com.caltemex.liaowang.ui.fragment.MainRightFragment;
import com.caltemex.liaowang.ui.fragment.MainWrapFragment;
import com.caltemex.liaowang.utils.DoubleClickExitHelper;
import com.caltemex.liaowang.utils.MainMenuCallBack;
import com.caltemex.liaowang.utils.ScoreUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class  MainActivity_back_20210602 extends TitleBarActivity implements MainMenuCallBack {
    public static final String TAG = "MainActivity_back_20210602";

    @BindView(id = R.id.drawer_layout_main)
    private DrawerLayout mDrawerLayout;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Holds a MainRightFragment even though the name says left; initWidget places it into the
     * layout_main_left container.
     */
    private MainRightFragment mFragmentMainLeft;
    private MainWrapFragment mFragmentMainMiddle;

    /**
     * Null until the first location fix arrives, and later fixes never replace it. When it is
     * null, writeAppStart sends the report without lat and lng.
     */
    private BDLocation mBdLocation = null;
    /**
     * Created in initLocation and set back to null once it is stopped after the report, so it
     * stays null whenever permission was denied.
     */
    private LocationClient mLocClient = null;
    private BDLocationListener mBdLocationListener = null;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int GET_LOCATION_PERMISSION = 17;
    /**
     * Keeps the start report to one per activity instance, even though the location listener fires
     * every 1000 ms.
     */
    private boolean isWritedAppStart = false;    //是否记录过应用启动
    public static final int REQUEST_PERMISSION_FOR_UMPUSHSERVICE = 1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // SIGN_REQUEST_CODE is handled only when the result is RESULT_OK; cancelled results
                // and other codes do nothing.
                case LoginActivity.SIGN_REQUEST_CODE:
                    ScoreUtil.handleUserSign();
                    break;
            }
        }
    }

    @Override
    protected void initTitleBarWidget() {
        super.initTitleBarWidget();
        mTvTitleBarTitleText.setVisibility(View.GONE);
        mIvTitleBarTitleImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUMPushService();
    }

    private void startUMPushService(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void initData() {
        super.initData();
        KJLoger.debug("call main initData method");

        // Runtime permissions start at API 23. Below that, location permissions are granted at
        // install, so location starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //activity支持6.0权限判断
            requestLocationPerm();
        } else {
            initLocation();
        }


        // These instances are handed to changeFragment in initWidget, so they must exist before
        // that call.
        mDoubleClickExitHelper = new DoubleClickExitHelper(aty);
        mFragmentMainMiddle = new MainWrapFragment();
        mFragmentMainLeft = new MainRightFragment();

    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeFragment(R.id.layout_main_left, mFragmentMainLeft);
        changeFragment(R.id.layout_main_middle, mFragmentMainMiddle);

        // Runs the version check every time widgets are initialised.
        new VersionUpgradeMgr(aty, false).checkUpdate();  //检测app版本更新

        /**
         * 设置抽屉事件
         */
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the drawer whose view id is layout_main_left refreshes the sign status. The
                // cast requires aty to be a BaseActivity.
                if(drawerView.getId() == R.id.layout_main_left){    //右侧功能界面打开时
                    KJLoger.debug("fragment id=" + drawerView.getId());
                    TextView signView = drawerView.findViewById(R.id.tv_user_sign);
                    ScoreUtil.getSignStatus((BaseActivity)aty,signView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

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
            // The back key is handled entirely by the helper and its result is returned; other
            // keys fall through to super.
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickTBLeftBtn() {
        super.onClickTBLeftBtn();
        // Toggles the left drawer from the title-bar button.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    @Override
    protected void onClickTBRightBtn() {
        super.onClickTBRightBtn();
        showActivity(aty, SearchActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTvTitleBarTitleText.setText(getString(R.string.app_name));
        // Must stay paired with MobclickAgent.onPause in onPause so analytics sessions are counted
        // correctly.
        MobclickAgent.onResume(aty);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(aty);
    }

    @Override
    public void onClickMySelf() {
        // Seven menu items (self, favorite, review, award, hittop, history, suggest) open through
        // showLoginActivity, while settings, query, active and game use showActivity.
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
        // The index item opens nothing; it only closes the drawer through onClickReturn.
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
        // closeDrawers closes every open drawer, but it is reached only when the left drawer is
        // open.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }
    }

    /********************
     * 记录用户启动
     *****************/
    private void writeAppStart() {
        // The flag is set before the request is sent, so fixes arriving during the request do not
        // send duplicates. It is never reset, so a failed request is not sent again.
        if (isWritedAppStart) {
            return;
        }
        isWritedAppStart = true;
        HttpParams params = new HttpParams();
        params.put("device", "android");
        params.put("version", AppContext.getInstance().getAppVersion());
        params.put("imei", AppContext.getInstance().getImei());
        // user_id is added only for logged-in users; anonymous starts carry device, version and
        // imei only.
        if (AppContext.getInstance().isLogin()) {
            params.put("user_id", AppContext.getInstance().getLoginUid());
        }
        if (mBdLocation != null) {
            // Coordinates are in the bd09ll system set in initLocation, turned into strings by
            // concatenation.
            params.put("lat", "" + mBdLocation.getLatitude());
            params.put("lng", "" + mBdLocation.getLongitude());
            KJLoger.debug("纬度:" + mBdLocation.getLatitude() + ",经度:" + mBdLocation.getLongitude());
        } else {
            KJLoger.debug("未获取定位信息");
        }

        // Stopping the location client is scheduled from onFinish, so location updates keep
        // running until this request completes.
        getHttp().get("https://lwapi.example/v2/index.php/access/open", params, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();

                //3秒钟后关闭定位服务
                mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KJLoger.debug(MainActivity_back_20210602.class.getName() + "关闭获取定位信息");
                        // Checks for null because the denied-permission path reaches here without
                        // ever creating a client, and a second stop must not run on a cleared
                        // client.
                        if (null != mLocClient && mLocClient.isStarted()) {
                            mLocClient.stop();
                            mLocClient = null;
                        }
                    }
                }, 3000);
            }
        });
    }

    /*************
     * android 6.0权限申请
     ***********/
    private void requestLocationPerm() {
        //检测权限
        if (ActivityCompat.checkSelfPermission(MainActivity_back_20210602.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(MainActivity_back_20210602.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location starts only when both coarse and fine are already granted; otherwise both
            // are requested together and the result arrives in onRequestPermissionsResult.
            initLocation();
        } else {
            //权限没有开启请求权限
            KJLoger.debug("没有权限，请手机开启定位权限");
            ActivityCompat.requestPermissions(MainActivity_back_20210602.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GET_LOCATION_PERMISSION);
        }
    }


    /*****************
     * 权限回调方法（无论成功还是失败）
     **************/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case GET_LOCATION_PERMISSION:
                // Only the first result, coarse location, is checked. An empty array, as when the
                // request is cancelled, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    KJLoger.debug("获取位置权限成功");
                    //获取到权限执行权限内操作，这里直接初始化地图定位
                    initLocation();
                } else {
                    KJLoger.debug("获取位置权限失败，请手动开启");
                    //未获取权限，可做相应提示。
                    //这里直发送请求，后台不记录定位信息
                    writeAppStart();
                }
                break;
        }
    }


    /*************
     * 初始化定位信息
     **********/
    private void initLocation() {
        mLocClient = new LocationClient(aty);
        mBdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Keeps only the first fix. writeAppStart runs on every fix but returns at once
                // after the first call.
                if (mBdLocation == null) {
                    mBdLocation = bdLocation;
                }
                writeAppStart();
            }
        };
        mLocClient.registerLocationListener(mBdLocationListener);
        LocationClientOption option = new LocationClientOption();
        // GPS is enabled along with network positioning for the fix.
        option.setOpenGps(true);
        //将获取的位置信息转化为bd09ll
        option.setCoorType("bd09ll");
        //设置更新频率
        option.setScanSpan(1000);
        // A 1000 ms scan span means repeated callbacks until the client is stopped three seconds
        // after the report finishes.
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }



    /**
     * A non-empty token is saved into AppProperties and persisted through AppContext. A null or
     * empty token is only logged.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onSuccess(String deviceToken) {
            //注册成功会返回device token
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
}
