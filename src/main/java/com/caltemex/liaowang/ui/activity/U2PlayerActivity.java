/*
 * Plays a video whose address arrives in the launching intent, using a UVMediaPlayer drawn into
 * the layout and a U2VideoController bar that drives it back through the PlayerControl methods
 * implemented here. onCreate builds the player, toolbar and controller. createEnv is the
 * UVPlayerCallBack method of this activity, which is passed to the player as this; it starts the
 * player core, attaches both listeners and sets the source. The control methods check mMediaplayer
 * for null because releasePlayer clears it. CurOrientation, written by changeOrientation, decides
 * whether back leaves the screen or only returns to portrait.
 */
package com.caltemex.liaowang.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.utils.U2VRUtils;
import com.caltemex.liaowang.widget.U2VideoController;
import com.utovr.player.UVEventListener;
import com.utovr.player.UVInfoListener;
import com.utovr.player.UVMediaPlayer;
import com.utovr.player.UVMediaType;
import com.utovr.player.UVPlayerCallBack;

import org.kymjs.kjframe.utils.KJLoger;

public class U2PlayerActivity extends Activity implements UVPlayerCallBack, U2VideoController.PlayerControl {

    /**
     * Intent extra key for the video address; onCreate reads it into mVideoUrl, which createEnv
     * passes to setSource, so a launch without it leaves mVideoUrl null.
     */
    public final static String VIDEO_URL = "video_url";

    private String mVideoUrl;

    private UVMediaPlayer mMediaplayer = null;
    private U2VideoController mCtrl = null;
    private String Path = "http://cache.utovr.com/201508270528174780.m3u8";
    /**
     * True while the buffering image may be visible and still needs hiding; it starts true so the
     * first ready state or load completion hides it, and it is cleared on hiding so the image is
     * hidden once per buffering spell.
     */
    private boolean bufferResume = true;
    private boolean needBufferAnim = true;
    private ImageView imgBuffer;
    private RelativeLayout rlParent = null;
    private ImageView imgBack;


    protected int CurOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int SmallPlayH = 0;
    /**
     * Remembers that dual screen was on when the layout went to portrait, so the next switch to
     * landscape turns it back on.
     */
    private boolean colseDualScreen = false;

    private UVEventListener mListener = new UVEventListener() {

        @Override
        public void onStateChanged(int playbackState) {
            Log.i("utovr", "+++++++ playbackState:" + playbackState);
            switch (playbackState) {
                // 播放结束
                case 5:
                    mMediaplayer.replay();
                    break;

                // 缓冲中
                case 3:
                    // The image is shown only while playing, so buffering while paused shows
                    // nothing; bufferResume is set so the next state 4 or onLoadCompleted hides
                    // it.
                    if (needBufferAnim && mMediaplayer != null && mMediaplayer.isPlaying()) {
                        bufferResume = true;
                        U2VRUtils.setBufferVisibility(imgBuffer, true);
                    }
                    break;

                // 准备就绪
                case 4:
                    mCtrl.setInfo();

                    if (bufferResume) {
                        bufferResume = false;
                        U2VRUtils.setBufferVisibility(imgBuffer, false);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onError(Exception e, int errorCode) {
            // Errors only produce a toast with the text U2VRUtils maps from the code; nothing here
            // stops or releases the player.
            Toast.makeText(U2PlayerActivity.this, U2VRUtils.getErrMsg(errorCode), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {

        }
    };

    private UVInfoListener mInfoListener = new UVInfoListener() {
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadCompleted() {
            // Same guarded hide as state 4, so whichever of the two arrives first hides the image
            // and the other does nothing.
            if (bufferResume) {
                bufferResume = false;
                U2VRUtils.setBufferVisibility(imgBuffer, false);
            }
            if (mCtrl != null)
                mCtrl.updateBufferProgress();
        }

        @Override
        public void onBandwidthSample(int sample, long bytes, long bitrate) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u2_player);
        Intent intent = getIntent();
        if (intent != null) {
            mVideoUrl = intent.getStringExtra(VIDEO_URL);
            KJLoger.debug("video_url_2:" + mVideoUrl);
        }
        // initView must run first: changeOrientation at the end returns early while rlParent is
        // null, and imgBack must be found before it is given to setToolbar.
        initView();
        //第一步：创建视频显示控件
        RelativeLayout playView = findViewById(R.id.activity_rlPlayView);
        // The player and controller must both exist before the final changeOrientation(false),
        // which calls mCtrl and reads mMediaplayer; the controller is given this, so its calls
        // land in the PlayerControl methods below.
        mMediaplayer = new UVMediaPlayer(this, playView);


        //第二步：创建自定义控制条，用于显示视频播放各状态的信息。
        RelativeLayout ctrlview = findViewById(R.id.activity_rlToolbar);

        //第三步：把此控制条设置进播放器
        mMediaplayer.setToolbar(ctrlview, null, imgBack);


        //第四步：建立底部控件和信息条
        mCtrl = new U2VideoController(ctrlview, this, true);

        //第五步：设置界面方向和尺寸
        changeOrientation(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check covers resuming or pausing after release: back() releases before
        // finish(), and onPause still runs afterwards.
        if (mMediaplayer != null) {
            //第六步:当应用回复时，一定要调用onResume
            mMediaplayer.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaplayer != null) {
            //第七步:当应用退到后台时，一定要调用onPause
            mMediaplayer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // After back() has already released, this finds null and does nothing.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled on key up and consumed, so in landscape back only returns to portrait instead of
        // closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only ORIENTATION_LANDSCAPE selects landscape; portrait and undefined values both get the
        // portrait layout.
        changeOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }


    /**
     * Both branches give rlParent MATCH_PARENT in both directions and keep the screen on; they
     * differ in fullscreen flags, dual screen handling and the orientation passed to the
     * controller. A null rlParent, as before initView, skips everything.
     */
    private void changeOrientation(boolean landscape) {
        if (rlParent == null)
            return;

        if (landscape) {
            // Landscape is stored as 0, not ORIENTATION_LANDSCAPE. back() compares only with
            // ORIENTATION_PORTRAIT, so the portrait branch is the one that finishes.
            CurOrientation = 0;

            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it must be cleared for the
            // fullscreen flag to hide the status bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rlParent.setLayoutParams(layoutParams);

            //Recover the dual screen display
            if (colseDualScreen && mMediaplayer != null) {
                mCtrl.setDualScreenEnabled(true);
            }
            colseDualScreen = false;

            mCtrl.changeOrientation(true, 0);
        } else {
            CurOrientation = Configuration.ORIENTATION_PORTRAIT;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            rlParent.setLayoutParams(layoutParams);

            //Close the dual screen display
            if (mMediaplayer != null && mMediaplayer.isDualScreenEnabled()) {
                mCtrl.setDualScreenEnabled(false);
                colseDualScreen = true;
            }

            mCtrl.changeOrientation(false, 0);
        }
    }

    private void initView() {
        rlParent = findViewById(R.id.activity_rlParent);
        imgBuffer = findViewById(R.id.activity_imgBuffer);
        imgBack = findViewById(R.id.activity_imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Clearing the field turns every later PlayerControl call into a no-op or a 0 or false result,
     * and makes a second release do nothing.
     */
    public void releasePlayer() {
        if (mMediaplayer != null) {
            //第八步:退出程序时一定要调用release函数
            mMediaplayer.release();
            mMediaplayer = null;
        }
    }

    /**
     * 功能：初始化视频监听函数，设置播放的源
     */
    @Override
    public void createEnv() {
        // initPlayer comes first, and both listeners are attached before setSource so the first
        // state and load events reach them. The source is always given as UVMEDIA_TYPE_MP4. Any
        // exception is only logged.
        try {
            //初始化播放器内核
            mMediaplayer.initPlayer();

            //监听播放器状态信息
            mMediaplayer.setListener(mListener);

            //监听播放器缓冲状态信息
            mMediaplayer.setInfoListener(mInfoListener);

            mCtrl.startCachePro();

            mMediaplayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, mVideoUrl);

        } catch (Exception ex) {
            Log.e("utovr", ex.getMessage(), ex);
        }
    }

    ////////////////////////////////////////////////////////////////
    /////////////控制条接口///////////////////
    ////////////////////////////////////////////////////////////////
    @Override
    public void updateProgress(long playProgress) {
        // The playProgress argument is not used; the controller is only told to refresh its
        // current position.
        if (mCtrl != null)
            mCtrl.updateCurrentPosition();
    }

    @Override
    public void play() {
        if (mMediaplayer != null) {
            // The isPlaying guards mean a second play while playing, or a pause while paused, is
            // not sent to the player.
            if (!mMediaplayer.isPlaying())
                mMediaplayer.play();
        }
    }

    @Override
    public void pause() {
        if (mMediaplayer != null) {
            if (mMediaplayer.isPlaying())
                mMediaplayer.pause();
        }
    }

    @Override
    public void setDualScreenEnabled(boolean bDual) {
        if (mMediaplayer != null) {
            mMediaplayer.setDualScreenEnabled(bDual);
        }
    }

    @Override
    public void seekTo(long position) {
        if (mMediaplayer != null)
            mMediaplayer.seekTo(position);
    }

    @Override
    public long getBufferedPosition() {
        // After release these getters return 0, and the two boolean ones below return false, so
        // the controller can keep polling.
        return mMediaplayer == null ? 0 : mMediaplayer.getBufferedPosition();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaplayer == null ? 0 : mMediaplayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaplayer == null ? 0 : mMediaplayer.getDuration();
    }

    @Override
    public void setGyroEnabled(boolean bEnabled) {
        if (mMediaplayer != null)
            mMediaplayer.setGyroEnabled(bEnabled);
    }

    @Override
    public boolean isGyroEnabled() {
        return mMediaplayer == null ? false : mMediaplayer.isGyroEnabled();
    }

    @Override
    public boolean isDualScreenEnabled() {
        return mMediaplayer == null ? false : mMediaplayer.isDualScreenEnabled();
    }

    @Override
    public void toolbarTouch(boolean press) {
        if (mMediaplayer != null) {
            mMediaplayer.cancelHideToolbar();
        }
    }

    @Override
    public void toFullScreen() {
        // Only requests landscape; the layout change itself happens in onConfigurationChanged when
        // the new orientation is delivered.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    ////////////////////////////////////////////////////////////////
    /////////////控制条接口///////////////////
    ////////////////////////////////////////////////////////////////
    private void back() {
        // Example: after toFullScreen the landscape branch sets CurOrientation to 0, so the first
        // back requests portrait and the second, now in portrait, releases and finishes.
        if (CurOrientation == Configuration.ORIENTATION_PORTRAIT) {
            releasePlayer();
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Caches in SmallPlayH, where 0 means not yet computed, the square of the shorter screen side
     * divided by the longer; the swap gives the same result in either orientation. Example: 1080
     * by 1920 gives 1080 * 1080 / 1920 = 607 after integer division.
     */
    private void getSmallPlayHeight() {
        if (SmallPlayH != 0)
            return;

        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }

        SmallPlayH = (width * width) / height;
    }
}
