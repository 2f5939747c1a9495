/*
 * Reads the default display's metrics, stores the screen width and height converted to dp in
 * static AppContext fields, and returns the height in raw pixels.
 */
package com.caltemex.liaowang.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.caltemex.liaowang.AppContext;

public class ScreenUtils {

    public static int init(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fills dm with the default display's metrics, so the sizes below come from that display.
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
        int screenHeight = dm.heightPixels;
        float density = dm.density;// 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;// 屏幕密度DPI（120 / 160 / 240）
        // Dividing by density converts pixels to dp and truncates: 1080 px at density 3.0 gives
        // 360, and at 2.75 gives 392.
        AppContext.screenWidth = (int) (screenWidth / density);// 屏幕宽（单位：Dp）
        AppContext.screenHeight = (int) (screenHeight / density);// 屏幕高（单位：Dp）
        return dm.heightPixels;
    }
}
