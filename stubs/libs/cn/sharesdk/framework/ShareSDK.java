// Stand-in for ShareSDK's ShareSDK entry: hands out platforms by name; no share service behind it.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    /** 按名称得到平台对象 */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
