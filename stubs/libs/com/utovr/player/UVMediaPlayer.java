// Stand-in for the UtoVR player SDK's UVMediaPlayer: a renderer that shows nothing but keeps the playback clock.
package com.utovr.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 播放器。不解码也不绘制画面：记住播放源，播放时位置随经过的时间前进。
 * 没有真实视频可读时长，时长固定为 60000 ms。播放时约每秒在主线程回调 updateProgress。
 */
public class UVMediaPlayer {
    public static final int STATE_READY = 4;
    /** 固定时长（替代实现不读取视频） */
    private static final long DURATION = 60000;

    private UVEventListener listener;
    private UVInfoListener infoListener;
    private String url;
    private boolean playing;
    /** 暂停或跳转时的位置 */
    private long position;
    /** 开始播放（或跳转）时的 uptimeMillis */
    private long startTime;
    private boolean gyroEnabled = true;
    private boolean dualScreenEnabled;
    private boolean released;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UVPlayerCallBack callBack;
    /** 播放中每秒报告一次位置 */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            callBack.updateProgress(getCurrentPosition());
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * context 须实现 UVPlayerCallBack；构造后在主线程回调其 createEnv。
     */
    public UVMediaPlayer(Context context, RelativeLayout playView) {
        callBack = (UVPlayerCallBack) context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    callBack.createEnv();
                }
            }
        });
    }

    public void initPlayer() {
    }

    public void setToolbar(RelativeLayout toolbar, View bottomBar, ImageView back) {
    }

    public void cancelHideToolbar() {
    }

    public void setListener(UVEventListener listener) {
        this.listener = listener;
    }

    public void setInfoListener(UVInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /** 记住播放源；没有数据要加载，随即通知加载开始和完成 */
    public void setSource(UVMediaType type, String url) {
        this.url = url;
        position = 0;
        if (infoListener != null) {
            infoListener.onLoadStarted();
            infoListener.onLoadCompleted();
        }
    }

    public String getSource() {
        return url;
    }

    public void onResume(Context context) {
    }

    public void onPause() {
        pause();
    }

    public void release() {
        pause();
        released = true;
        listener = null;
        infoListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** 开始播放，并通知监听进入就绪状态 */
    public void play() {
        if (playing) {
            return;
        }
        startTime = SystemClock.uptimeMillis();
        playing = true;
        handler.postDelayed(progressTask, 1000);
        if (listener != null) {
            listener.onStateChanged(STATE_READY);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    public void replay() {
        seekTo(0);
        play();
    }

    public void seekTo(long pos) {
        position = pos;
        startTime = SystemClock.uptimeMillis();
    }

    public long getCurrentPosition() {
        long pos = playing ? position + SystemClock.uptimeMillis() - startTime : position;
        // Once the clock reaches the 60000 ms cap, the position stays there, but playing stays
        // true and state 5 (ended) is never sent, which a real player reports when the video ends.
        return Math.min(pos, getDuration());
    }

    /** 没有网络缓冲：整个时长都算已缓冲 */
    public long getBufferedPosition() {
        return getDuration();
    }

    public long getDuration() {
        return url == null ? 0 : DURATION;
    }

    public void setGyroEnabled(boolean enabled) {
        // Only stored here: no sensor moves the view, since nothing is drawn.
        gyroEnabled = enabled;
    }

    public boolean isGyroEnabled() {
        return gyroEnabled;
    }

    public void setDualScreenEnabled(boolean enabled) {
        dualScreenEnabled = enabled;
    }

    public boolean isDualScreenEnabled() {
        return dualScreenEnabled;
    }
}
