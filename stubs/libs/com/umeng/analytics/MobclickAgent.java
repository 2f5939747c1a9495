// Stand-in for the Umeng analytics SDK's MobclickAgent: page and session statistics, not collected.
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计接口，全部为空操作。
 */
public class MobclickAgent {

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
