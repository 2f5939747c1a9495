/*
 * Launch screen that animates a local start image while it fetches the menu list into preferences
 * and the start-screen advert in the background. When the animation ends, jumpTo opens the advert
 * screen if an advert has arrived. Otherwise it retries each second until the wait runs out, then
 * opens the main screen. Either way it sends an app-open request, including location when a fix is
 * held, and finishes itself a few seconds after that request completes. Screen size is recorded
 * here for later screens.
 */
package com.caltemex.liaowang.ui.activity;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.Splash;
import com.caltemex.liaowang.bean.Splash.SplashBean;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.utils.ScreenUtils;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

@SuppressWarnings("deprecation")
public class StartActivity extends BaseActivity {

    public static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Request code that links the location permission result back to this request in
     * onRequestPermissionsResult.
     */
    public final static int BAIDU_PERMISSION_GRANT = 17;
    public static int SECOND_UNIT = 1000;

    private ImageView image = null;

    private SplashBean mSplashBean = null;
    /**
     * Remaining wait for the advert in milliseconds. Each retry subtracts one second, so the
     * default allows three one-second retries after the animation before falling back.
     */
    private int mMaxDelayTime = 3000;

    private BDLocation mBdLocation = null;
    private LocationClient mLocClient = null;
    private BDLocationListener mBdLocationListener = null;

    /*****************************
     * 生命周期
     **********************************/
    @Override
    public void setRootView() {
        // 加载本地图片，特殊处理
        image = new ImageView(aty);
        image.setImageResource(R.drawable.start_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The end of this animation triggers the first jumpTo, so the start image stays up at
        // least as long as the animation runs.
        Animation anim = AnimationUtils.loadAnimation(aty, R.anim.start_screen_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                jumpTo();
            }
        });
        image.setAnimation(anim);
        setContentView(image);

        // Stored statically on the application class; the advert screen reads screenW and screenH
        // to size its picture.
        AppContext.screenH = DensityUtils.getScreenH(aty);
        AppContext.screenW = DensityUtils.getScreenW(aty);
        ScreenUtils.init(aty);
    }

    @Override
    public void initData() {
        super.initData();
        saveMenuData();
        getStartScreenAdvertData();
    }

    private void requestBaiduGpsPermission() {
        // Location starts at once only if all three permissions are already granted; otherwise the
        // system dialog is shown and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // 拥有权限，执行操作
            initBaiduGps();
        } else {
            // 请求相关权限
            KJLoger.debug("没有权限，请手机开启定位权限");
            ActivityCompat.requestPermissions(this, new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION, permission.READ_PHONE_STATE}, BAIDU_PERMISSION_GRANT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BAIDU_PERMISSION_GRANT) {
            // 定位权限请求的结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许
                KJLoger.debug("获取位置权限成功");
                // Only the first result is checked, which is the coarse location permission listed
                // first in the request array.
                initBaiduGps();
            } else {
                KJLoger.debug("获取位置权限失败，请手动开启");
            }
        }
    }

    // 百度定位参数初始化
    private void initBaiduGps() {
        mLocClient = new LocationClient(aty);
        mBdLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // Keeps only the first fix; later updates, which arrive about every second given
                // the scan span, are ignored.
                if (mBdLocation == null) {
                    mBdLocation = location;
                }

            }
        };

        mLocClient.registerLocationListener(mBdLocationListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests a fix every 1000 ms, with GPS enabled and full address data.
        option.setScanSpan(1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);

        mLocClient.start();
    }

    private void saveMenuData() {
        String url = "https://api.newsapp.example/v2/index.php/menus";

        getHttp().get(url, new HttpCallBack() {
            @Override
            public void onSuccessInAsync(byte[] t) {
                if (t != null && aty != null && !aty.isFinishing()) {
                    // Writes the raw response body on the background thread, under file menu_file
                    // and key menu_string, and skips the write if the screen is already finishing.
                    PreferenceHelper.write(aty, "menu_file", "menu_string", new String(t));
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }
        });
    }

    private void getStartScreenAdvertData() {
        String url = "https://api.newsapp.example/v2/index.php/advert/start_screen";
        getHttp().get(url, new LSHttpCallBack<Splash>(aty, Splash.class) {
            @Override
            public void onSuccess(Splash data) {
                // The advert is accepted only when the code is 0 and the status is "1"; otherwise
                // mSplashBean stays null and jumpTo falls back to the main screen after waiting.
                if (data.getCode() == 0) {
                    SplashBean infoBean = data.getInfo();
                    if (null != infoBean) {
                        if ("1".equals(infoBean.getStatus())) {
                            mSplashBean = infoBean;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mLocClient) {
            // Stops the location client so it no longer delivers updates after the screen is
            // destroyed.
            if (mLocClient.isStarted()) {
                mLocClient.stop();
                mLocClient = null;
            }
        }
    }

    /*****************************
     * 状态处理
     **********************************/
    private Runnable mMaxDelayRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick spends one second of the wait before calling jumpTo again.
            mMaxDelayTime -= SECOND_UNIT;
            mMainLoopHandler.removeCallbacks(mMaxDelayRunnable);
            jumpTo();
        }
    };

    private void jumpTo() {
        // No advert has arrived yet, so this either gives up and opens the main screen or checks
        // again in one second.
        if (mSplashBean == null) {
            if (mMaxDelayTime <= 0) {
                showActivity(aty, MainActivity.class);
                getAppUserStatics();
            } else {
                mMainLoopHandler.postDelayed(mMaxDelayRunnable, SECOND_UNIT);
            }
        } else {
            Bundle bundle = new Bundle();
            // SplashActivity parses the bean's string form back with JsonUtil, reading it from the
            // same splash_data key.
            bundle.putString("splash_data", mSplashBean.toString());
            showActivity(aty, SplashActivity.class, bundle);
            // Turns off both transition animations, so the advert screen replaces the start image
            // without a visible switch.
            overridePendingTransition(0, 0);
            getAppUserStatics();
        }
    }

    private void getAppUserStatics() {

        HttpParams params = new HttpParams();
        params.put("device", "android");
        params.put("version", AppContext.getInstance().getAppVersion());
        params.put("imei", AppContext.getInstance().getImei());
        // The user id and coordinates are added only when available, so the request is still sent
        // for guests and without a location fix.
        if (AppContext.getInstance().isLogin()) {
            params.put("user_id", AppContext.getInstance().getLoginUid());

        }
        if (null != mBdLocation) {
            params.put("lat", mBdLocation.getLatitude() + "");
            params.put("lng", mBdLocation.getLongitude() + "");
        }
        String url = "https://api.newsapp.example/v2/index.php/access/open";
        getHttp().get(url, params, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                // The start screen finishes three seconds after the request completes, leaving the
                // newly opened screen in front.
                mMainLoopHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (aty != null && !aty.isFinishing()) {
                            aty.finish();
                        }
                    }
                }, SECOND_UNIT * 3);
            }
        });

    }
}
