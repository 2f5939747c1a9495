/*
 * Runs a shake-to-open red packet screen driven by the accelerometer. Intent extras supply the
 * packet id and share details, and a RedPacketMgr built from them reports server results through
 * an OnPacketCallback. A strong enough shake plays a sound, vibrates and shows the packet chooser.
 * Tapping the chooser and then the open image asks the manager to open the packet, and the
 * callback then shows a prize, a no-result view or a zero view. The isRequest flag is shared
 * between the sensor handler and the callbacks, so shakes count only after packet info has
 * arrived.
 */
package com.caltemex.liaowang.ui.activity;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.RedPacket;
import com.caltemex.liaowang.utils.DialogHelp;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.utils.RedPacketMgr;
import com.caltemex.liaowang.wxapi.ShareHelper;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class RedPacketActivity extends BaseActivity implements SensorEventListener {
    public final static String RED_PACKET_ID = "redPacketId";
    public final static String RED_PACKET_SHARE_URL = "redPacketShareUrl";
    public final static String RED_PACKET_SHARE_TITLE = "redPacketShareTitle";
    public final static String RED_PACKET_SHARE_IMAGE = "redPacketShareImage";
    public final static String RED_PACKET_NEWS_ID = "redPacketNewsId";
    public final static String RED_PACKET_NEWS_TYPE = "redPacketNewsType";

    /**
     * Packet id read from the extras in initData and passed to RedPacketMgr; Bundle.getInt yields
     * 0 when the key is absent.
     */
    private int mPacketId;

    /**
     * News id and type read from the extras and passed on to the share dialog only.
     */
    private int mPacketNewsId, mPacketNewsType;
    private String mPacketShareUrl, mPacketShareTitle, mPacketShareImage;

    //摇奖
    @BindView(id = R.id.iv_packet_prize)
    private ImageView mIvPrize;
    @BindView(id = R.id.iv_packet_again_btn, click = true)
    private ImageView mIvAgainBtn;
    @BindView(id = R.id.iv_packet_prize_close_btn, click = true)
    private ImageView mIvPrizeCloseBtn;
    @BindView(id = R.id.iv_packet_share_to_friend_btn, click = true)
    private ImageView mIvShareToFriendBtn;
    @BindView(id = R.id.iv_packet_zero_close_btn, click = true)
    private ImageView mIvZeroCloseBtn;

    /**
     * Obtained in initDataFromThread and used to load a prize cover image from its URL.
     */
    private KJBitmap mKjb = null;
    private SensorManager sensorManager = null;
    private Vibrator vibrator = null;
    private Sensor sensor;

    /**
     * While true, shakes are ignored: it is set on start and on each shake, and cleared only when
     * onGetPacketInfo reports packet info.
     */
    private boolean isRequest = false;

    @BindView(id = R.id.iv_shake_packet, click = true)
    protected ImageView mIvPacketShake;
    @BindView(id = R.id.ll_select_packet_wrap, click = true)
    protected LinearLayout mLlPacketSelect;
    @BindView(id = R.id.rl_open_packet_wrap, click = true)
    protected RelativeLayout mRlPacketOpen;
    @BindView(id = R.id.iv_result_open, click = true)
    protected ImageView mIvPacketOpen;
    @BindView(id = R.id.rl_result_prize, click = true)
    protected RelativeLayout mRlPakcetPrize;
    @BindView(id = R.id.rl_result_zero, click = true)
    protected RelativeLayout mRlPacketZero;
    @BindView(id = R.id.iv_result_no, click = true)
    protected ImageView mIvPacketNo;
    @BindView(id = R.id.ll_result_btn_wrap)
    protected LinearLayout mLlOperBtn;


    //Activity默认开启重力传感器
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings closer together than AppConfig.SHAKE_INTERVAL_TIME ms are dropped, so diffTime
        // is never below that interval when the speed is computed.
        long curTime = System.currentTimeMillis();
        // 每隔50毫秒检测一次
        long diffTime = (curTime - lastUpdateTime);
        if (diffTime < AppConfig.SHAKE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = curTime;

        // Indices 0, 1 and 2 of the accelerometer values.
        float x = event.values[SensorManager.DATA_X];
        float y = event.values[SensorManager.DATA_Y];
        float z = event.values[SensorManager.DATA_Z];

        // Change since the last accepted reading; for example deltas (3, 4, 0) over diffTime 100
        // ms give sqrt(25) / 100 * 100 = 5 as the speed compared below.
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        // Stored before the threshold test, so the next reading is measured against this one
        // whether or not it counted as a shake.
        lastX = x;
        lastY = y;
        lastZ = z;
        //根据x、y、z三轴加速度的变化计算摇晃速度
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ) / diffTime * 100;
        // 当加速度的差值大于指定的阀值认为这个动作是有效的
        if (speed >= AppConfig.SHAKE_SPEED_SHRESHOLD && !isRequest) {  // 当摇晃速度达到45就认为该动作有效了
            // A speed at or above AppConfig.SHAKE_SPEED_SHRESHOLD counts only while isRequest is
            // false, so a burst of readings starts one shake and not several.
            playSound();
            vibrator.vibrate(300);
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Last accepted acceleration per axis; they start at 0, so the first delta is the raw reading.
     */
    private float lastX;
    private float lastY;
    private float lastZ;

    /**
     * Time of the last accepted reading; starting at 0 makes the first diffTime very large and its
     * speed near zero.
     */
    private long lastUpdateTime;

    /**
     * Locks out further shakes and shows only the packet chooser, whose click is handled in
     * widgetClick.
     */
    private void onShake() {
        isRequest = true;
        hiddenAllWidgets();
        mLlPacketSelect.setVisibility(View.VISIBLE);
    }

    protected RedPacketMgr mRedPacketMgr;

    /**
     * Built in threadDataInited before the manager that receives it.
     */
    private RedPacketMgr.OnPacketCallback mPacketCallback;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_red_packet);
    }

    /**
     * Reads the id and share fields from the launching intent, using the RED_PACKET_* keys above.
     */
    @Override
    public void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        mPacketId = bundle.getInt(RED_PACKET_ID);

        mPacketShareUrl = bundle.getString(RED_PACKET_SHARE_URL);
        mPacketShareTitle = bundle.getString(RED_PACKET_SHARE_TITLE);
        mPacketShareImage = bundle.getString(RED_PACKET_SHARE_IMAGE);

        mPacketNewsId = bundle.getInt(RED_PACKET_NEWS_ID);
        mPacketNewsType = bundle.getInt(RED_PACKET_NEWS_TYPE);
    }

    /**
     * Creates the callback and then the manager, so mRedPacketMgr is usable by the click handlers
     * and the retry dialog.
     */
    @Override
    protected void threadDataInited() {
        mPacketCallback = new RedPacketMgr.OnPacketCallback() {
            @Override
            public void onRequestError(int code, String errMsg, boolean isTimeOut) {
                // A timeout only shows a toast; any other error offers a dialog whose button
                // requests packet info again.
                if (isTimeOut) {
                    ViewInject.toast("网络不给力，请重试");
                } else {
                    // No dialog is shown once the activity is gone or finishing.
                    if (aty == null || aty.isFinishing()) {
                        return;
                    }
                    DialogHelp.getMessageDialog(aty, "网络不给力，请重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mRedPacketMgr.getPacketInfo();
                        }
                    }).show();
                }
            }

            @Override
            public void onGetPacketInfo(RedPacket redPacket) {
                // Info has arrived: the shake image is shown, any earlier prize image is hidden,
                // and shakes are accepted again.
                hiddenAllWidgets();
                mIvPrize.setVisibility(View.GONE);
                mIvPacketShake.setVisibility(View.VISIBLE);
                isRequest = false;
            }

            @Override
            public void onDoOpenPacket(RedPacket redPacket) {
                hiddenAllWidgets();
                RedPacket.AwardInfoBean awardInfo = redPacket.getAward_info();

                // A sort of exactly 1000 shows mIvPacketNo with the action buttons; any other sort
                // shows the prize panel and a prize image.
                int sort = awardInfo.getSort();
                if (sort == 1000) {
                    mRlPacketOpen.setVisibility(View.VISIBLE);
                    mIvPacketNo.setVisibility(View.VISIBLE);
                    mLlOperBtn.setVisibility(View.VISIBLE);
                } else {
                    mRlPacketOpen.setVisibility(View.VISIBLE);
                    mRlPakcetPrize.setVisibility(View.VISIBLE);
                    mLlOperBtn.setVisibility(View.VISIBLE);

                    // A cover image URL is loaded asynchronously and the prize image is made
                    // visible only after the load succeeds.
                    String img = awardInfo.getCover_img();
                    if (!StringUtils.isEmpty(img)) {
                        mKjb.display(mIvPrize, awardInfo.getCover_img(), new BitmapCallBack() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                super.onSuccess(bitmap);
                                mIvPrize.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // Without a cover image, the drawable is chosen by name from the sort,
                        // e.g. sort 3 looks up packet_prize_3.
                        int rid = getResources()
                                .getIdentifier("packet_prize_" + sort, "drawable",
                                               getPackageName());
                        mIvPrize.setImageResource(rid);
                        mIvPrize.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onZeroPacketResult() {
                // Zero result: only the open panel with its zero view is shown, without the action
                // buttons.
                hiddenAllWidgets();
                mRlPacketOpen.setVisibility(View.VISIBLE);
                mRlPacketZero.setVisibility(View.VISIBLE);
            }
        };

        mRedPacketMgr = new RedPacketMgr(aty, mPacketId, mPacketCallback);
    }

    @Override
    public void initDataFromThread() {
        super.initDataFromThread();
        // Sensor and vibrator services are fetched here; the listener is registered only when an
        // accelerometer exists.
        mKjb = KJCore.getKJBitmap();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 得到加速度传感器
        }
        if (sensor != null) {
            // SENSOR_DELAY_GAME delivers readings often, and onSensorChanged throttles them by its
            // own interval.
            sensorManager.registerListener(((RedPacketActivity) aty), sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        initSound();
        // Shakes stay blocked until onGetPacketInfo clears this flag.
        isRequest = true;
    }


    private int shakeStreamId;

    private SoundPool mSoundPool;

    private Map<Integer, Integer> mSoundMap;

    private void initSound() {
        // One stream at a time on the music stream; the loaded sound id is kept under key 1 in
        // mSoundMap for playSound.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        mSoundMap = new HashMap<Integer, Integer>();
        mSoundMap.put(1, mSoundPool.load(aty, R.raw.reward_sound, 1));
    }

    private void playSound(){
        AudioManager mgr = (AudioManager)aty.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Plays at the current music volume as a fraction, e.g. 5 of 15 gives about 0.33 for both
        // channels.
        float volume = streamVolumeCurrent / streamVolumeMax;

        // Priority 1, no loop (0) and normal rate (1f).
        mSoundPool.play(mSoundMap.get(1), volume, volume, 1, 0, 1f);
    }

    @Override
    public boolean isStartInitDataFromThread() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool is freed and the sensor listener removed here so that readings stop after
        // the screen closes.
        mSoundPool.release();
        if (sensor != null && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    private void shareToWeiChat() {
        // Falls back to a fixed icon URL when no share image was passed in.
        ShareHelper.showShareDialog(this, mPacketShareTitle, mPacketShareUrl,
                                    StringUtils.isEmpty(mPacketShareImage) ? "http://img.example/wap/icon.png"
                                            : mPacketShareImage,
                                    mPacketNewsId, mPacketNewsType);
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            // Play again: shows the shake image and requests new packet info, whose callback
            // re-enables shaking.
            case R.id.iv_packet_again_btn:
                hiddenAllWidgets();
                mIvPacketShake.setVisibility(View.VISIBLE);
                mRedPacketMgr.getPacketInfo();
                break;
            case R.id.iv_packet_prize_close_btn:
                finish();
                break;
            case R.id.iv_packet_share_to_friend_btn:
                shareToWeiChat();
                break;
            case R.id.iv_packet_zero_close_btn:
                finish();
                break;
            // Opening the packet is left to the manager, which answers through onDoOpenPacket or
            // onZeroPacketResult.
            case R.id.iv_result_open:
                mRedPacketMgr.doOpenPacket();
                break;
            // Tapping the chooser after a shake reveals the open image.
            case R.id.ll_select_packet_wrap:
                hiddenAllWidgets();
                mRlPacketOpen.setVisibility(View.VISIBLE);
                mIvPacketOpen.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides every state view so that each state shows only its own views; mIvPrize is not included
     * and is hidden in onGetPacketInfo.
     */
    private void hiddenAllWidgets() {
        mIvPacketShake.setVisibility(View.GONE);
        mLlPacketSelect.setVisibility(View.GONE);
        mRlPacketOpen.setVisibility(View.GONE);
        mIvPacketOpen.setVisibility(View.GONE);
        mRlPakcetPrize.setVisibility(View.GONE);
        mRlPacketZero.setVisibility(View.GONE);
        mIvPacketNo.setVisibility(View.GONE);
        mLlOperBtn.setVisibility(View.GONE);
    }

}
