// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: opens the app when a notification is clicked.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * 通知点击处理：默认打开应用的启动页。
 */
public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
