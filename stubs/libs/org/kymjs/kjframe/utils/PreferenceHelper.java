// Stand-in for KJFrame's PreferenceHelper: SharedPreferences read/write by file and key.
package org.kymjs.kjframe.utils;

import android.content.Context;

/**
 * SharedPreferences 读写。
 */
public class PreferenceHelper {

    /** 读取字符串，不存在时返回 null */
    public static String readString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void write(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                .putString(key, value).apply();
    }

    /** 清空整个文件 */
    public static void clean(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
