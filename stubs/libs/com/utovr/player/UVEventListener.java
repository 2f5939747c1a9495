// Stand-in for the UtoVR player SDK's UVEventListener: playback state callbacks.
package com.utovr.player;

public interface UVEventListener {
    /** 状态：3 缓冲中，4 就绪/播放，5 播放结束 */
    void onStateChanged(int playbackState);

    void onError(Exception e, int errorCode);

    void onVideoSizeChanged(int width, int height);
}
