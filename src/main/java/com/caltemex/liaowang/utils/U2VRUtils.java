/*
 * Provides two helpers for a video screen: one shows or hides a spinning buffering icon, and one
 * builds an error text that carries the player's code.
 */
package com.caltemex.liaowang.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * VR播放页的小工具
 */
public class U2VRUtils {

    /**
     * 显示(并旋转)或隐藏缓冲图标
     */
    public static void setBufferVisibility(ImageView imgBuffer, boolean visible) {
        if (visible) {
            imgBuffer.setVisibility(View.VISIBLE);
            // Pivots at the view's centre and makes a full turn every 1000 ms at constant speed,
            // repeating until cleared.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            imgBuffer.startAnimation(rotate);
        } else {
            // Stops the endless rotation before the view is hidden.
            imgBuffer.clearAnimation();
            imgBuffer.setVisibility(View.GONE);
        }
    }

    /**
     * 播放器错误码对应的提示文字
     */
    public static String getErrMsg(int errorCode) {
        // The code is only appended, so -38 gives a message ending in "(-38)".
        return "视频播放出错，请稍后重试(" + errorCode + ")";
    }
}
