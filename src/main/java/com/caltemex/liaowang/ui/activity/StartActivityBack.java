/*
 * Shows a full-screen start image with an animation while, in the background, it starts location
 * updates, caches the menu list and asks the server for a start-screen advert. When the animation
 * ends it forwards to SplashActivity if an active advert has arrived. Otherwise it checks again
 * once a second until the advert shows up or the three-second budget runs out, then opens
 * MainActivity. Either way it reports the app start, with the first location fix if one came in,
 * and finishes itself three seconds after that report completes. The advert and the location reach
 * the navigation step only through the mSplashBean and mBdLocation fields.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.Splash;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.utils.ScreenUtils;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class StartActivityBack extends BaseActivity {

    public static final String TAG = StartActivityBack.class.getSimpleName();

    /**
     * Milliseconds in one polling step; both the wait budget and each retry delay are counted in
     * this unit.
     */
    public static int SECOND_UNIT = 1000; // 1s

    private ImageView image = null;

    private Splash.SplashBean mSplashBean = null;

    /**
     * Remaining wait for an advert, in milliseconds; each poll tick subtracts one SECOND_UNIT, so
     * starting from 3000 the main screen opens on the third tick after the animation ends.
     */
    private int mMaxDelayTime = 3 * SECOND_UNIT ;

    /**
     * Holds only the first location fix; later updates from the one-second scan are ignored.
     */
    private BDLocation mBdLocation = null;

    private LocationClient mLocClient = null;

    private BDLocationListener mBdLocationListener = null;

    @Override
    public void setRootView() {

        image = new ImageView(aty);

        image.setImageResource(R.drawable.start_image_bak);

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Animation anim = AnimationUtils.loadAnimation(aty, R.anim.start_screen_anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Navigation starts only here, so the start image always stays up for at least the
                // length of the animation.
                jumpToNextScreen();
            }
        });

        image.setAnimation(anim);

        setContentView(image);

        // Screen size is stored in shared static fields, and ScreenUtils is set up, before any
        // next screen can open.
        AppContext.screenH = DensityUtils.getScreenH(aty);
        AppContext.screenW = DensityUtils.getScreenW(aty);
        ScreenUtils.init(aty);

    }

    /**
     * One poll tick: spends a second of the budget, drops any still-queued copy of itself, then
     * re-checks whether to leave.
     */
    private Runnable mMaxDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mMaxDelayTime -= SECOND_UNIT;
            mMainLoopHandler.removeCallbacks(mMaxDelayRunnable);
            jumpToNextScreen();
        }
    };

    private void jumpToNextScreen() {

        // With no advert, the check at animation end sees 3000 and reposts; ticks lower it to
        // 2000, 1000 and 0, and at 0 MainActivity opens. If the advert arrives mid-wait, the next
        // tick takes the else branch instead.
        if (mSplashBean == null) {
            if (mMaxDelayTime <= 0) {
                showActivity(aty, MainActivity.class);
                recordAppStartInfo();
            } else {
                mMainLoopHandler.postDelayed(mMaxDelayRunnable, SECOND_UNIT);
            }
        } else {
            Bundle bundle = new Bundle();
            // The advert is passed on as its string form under the "splash_data" key.
            bundle.putString("splash_data", mSplashBean.toString());
            showActivity(aty, SplashActivity.class, bundle);
            // Zero resource ids turn off the transition animation between the two screens.
            overridePendingTransition(0, 0);

            recordAppStartInfo();
        }

    }

    @Override
    public void initData() {
        super.initData();

        mLocClient = new LocationClient(aty);

        mBdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                // Keeps the first fix only; with a 1000 ms scan span this callback keeps firing
                // while the client runs.
                if (mBdLocation == null) {
                    mBdLocation = bdLocation;
                }
            }
        };

        mLocClient.registerLocationListener(mBdLocationListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 预先保存menu_data
        saveMenuData();
        getStartScreenAdvertData();

    }

    /**
     * 服务器分类列表
     */
    private void saveMenuData() {
        getHttp().get("https://api.newsportal.example/v2/index.php/menus", new HttpCallBack() {
            @Override
            public void onSuccessInAsync(byte[] t) {
                // Raw response bytes are stored as a string without parsing; a null body or a
                // finishing activity skips the write.
                if (t != null) {
	                /*本地保存*/
                    if (aty != null && !aty.isFinishing()) {
                        PreferenceHelper.write(aty, "menu_file", "menu_string", new String(t));
                    }
                }
            }
        });
    }

    private void getStartScreenAdvertData() {

        getHttp().get("https://api.newsportal.example/v2/index.php/advert/start_screen", new LSHttpCallBack<Splash>(aty, Splash.class) {

            @Override
            public void onSuccess(Splash result) {
                // Only a zero code with status "1" sets mSplashBean; any other response leaves it
                // null, so the start screen falls back to MainActivity after the wait.
                if (result.getCode() == 0) {


                    Splash.SplashBean infoBean = result.getInfo();

                    if (infoBean != null && "1".equals(infoBean.getStatus())) {
                        mSplashBean = infoBean;
                    }


                }
            }

        });

    }

    private void recordAppStartInfo() {

        HttpParams params = new HttpParams();
        params.put("device", "android");
        params.put("version", AppContext.getInstance().getAppVersion());
        params.put("imei", AppContext.getInstance().getImei());

        if (AppContext.getInstance().isLogin()) {
            params.put("user_id", AppContext.getInstance().getLoginUid());
        }

        // Without a fix yet, the report goes out without lat and lng.
        if (mBdLocation != null) {
            params.put("lat", mBdLocation.getLatitude() + "");
            params.put("lng", mBdLocation.getLongitude() + "");
            KJLoger.debug("纬度:" + mBdLocation.getLatitude() + ",经度:" + mBdLocation.getLongitude());
        }

        getHttp().get("https://api.newsportal.example/v2/index.php/access/open", params, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs whether the report succeeds or fails, so the start screen is
                // finished three seconds after the request ends in both cases.
                mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KJLoger.debug("关闭"+StartActivityBack.class.getName());
                        if (aty != null && !aty.isFinishing()) {
                            aty.finish();
                        }
                    }
                }, 3000);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location scanning is stopped when the screen is destroyed, so the client does not keep
        // requesting a fix every second.
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
            mLocClient = null;
        }
    }

}
