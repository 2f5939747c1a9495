// Stand-in for the Baidu location SDK's LocationClient: a device without a position fix.
package com.baidu.location;

import android.content.Context;

/**
 * 定位客户端。没有定位来源：start 之后不会回调任何位置。
 */
public class LocationClient {
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
