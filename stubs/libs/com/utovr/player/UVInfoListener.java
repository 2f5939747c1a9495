// Stand-in for the UtoVR player SDK's UVInfoListener: loading callbacks.
package com.utovr.player;

public interface UVInfoListener {
    void onLoadStarted();

    void onLoadCompleted();

    void onBandwidthSample(int sample, long bytes, long bitrate);
}
