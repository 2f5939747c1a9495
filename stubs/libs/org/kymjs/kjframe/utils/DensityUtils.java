// Stand-in for KJFrame's DensityUtils: dp conversion and screen sizes.
package org.kymjs.kjframe.utils;

import android.content.Context;

/**
 * 尺寸工具。
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 对话框宽度：屏幕宽度减 100 像素 */
    public static int getDialogW(Context context) {
        return getScreenW(context) - 100;
    }
}
