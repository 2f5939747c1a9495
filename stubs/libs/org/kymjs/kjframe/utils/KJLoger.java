// Stand-in for KJFrame's KJLoger: debug and lifecycle logging.
package org.kymjs.kjframe.utils;

import android.util.Log;

/**
 * 日志工具，openDebutLog(false) 后不再输出。
 */
public class KJLoger {
    private static boolean isDebug = true;

    public static void openDebutLog(boolean enable) {
        isDebug = enable;
    }

    public static void debug(String msg) {
        if (isDebug) {
            Log.d("debug", msg);
        }
    }

    /** 记录 Activity 生命周期 */
    public static void state(String cls, String msg) {
        if (isDebug) {
            Log.d("activity_state", msg + cls);
        }
    }
}
