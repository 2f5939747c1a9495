/*
 * Lets a screen be closed by a swipe from its left edge. The swipe is judged only from the down
 * and up points of each gesture, and this happens in dispatchTouchEvent before child views see the
 * event.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.MotionEvent;

/**
 * 可右滑返回的 Activity：手指从屏幕左边缘按下并向右滑过一段距离（且横向为主）后松手，关闭当前页面。
 */
public abstract class SwipeBackActivity extends TitleBarActivity {

    /** 左边缘宽度与触发距离，单位 dp */
    private static final int EDGE_DP = 20;
    private static final int SWIPE_DP = 100;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking = false;
    private float mDownX, mDownY;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Tracking starts only for a down inside the edge strip. At density 3 the strip is
                // 60 px wide, so a touch at x 45 is tracked and one at x 80 is not.
                mTracking = mSwipeBackEnable && mDownX < EDGE_DP * density;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // At density 2 the swipe must cover more than 200 px to the right and more than
                // its vertical travel. dx 250 with dy 100 finishes the screen, while dx 250 with
                // dy 300 does not.
                if (mTracking && dx > SWIPE_DP * density && dx > Math.abs(ev.getY() - mDownY)) {
                    mTracking = false;
                    finish();
                    // The closing up event is not passed to super, so the view under the finger
                    // never receives the release.
                    return true;
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
