// Stand-in for the UtoVR player SDK's UVPlayerCallBack: the host's player callbacks.
package com.utovr.player;

public interface UVPlayerCallBack {
    /** 播放器内核就绪，宿主在此设置监听和播放源 */
    void createEnv();

    void updateProgress(long playProgress);
}
