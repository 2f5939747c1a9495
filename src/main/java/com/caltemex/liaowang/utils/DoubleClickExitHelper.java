/*
 * Meant to be called from an activity's onKeyDown. It consumes every back press, toasting on the
 * first and finishing the activity if a second press comes within 2000 ms.
 */
package com.caltemex.liaowang.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * 双击返回键退出：第一次提示，2秒内再按一次关闭主界面
 */
public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private long mFirstBackTime = -1;

    public DoubleClickExitHelper(Activity activity) {
        this.mActivity = activity;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Other keys return false so that the activity handles them as usual.
            return false;
        }
        // Uptime ignores wall-clock changes. With a first press at 5000, a press at 6500 (1500 ms
        // later) finishes the activity, while one at 7200 starts a new first press.
        long now = SystemClock.uptimeMillis();
        if (mFirstBackTime >= 0 && now - mFirstBackTime <= EXIT_INTERVAL) {
            mFirstBackTime = -1;
            mActivity.finish();
        } else {
            mFirstBackTime = now;
            Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
