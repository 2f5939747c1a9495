// Stand-in for the Umeng push SDK's UmengMessageHandler: shows a received message as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 消息处理：把 getNotification 的结果（非 null 时）交给 NotificationManager 显示。
 */
public class UmengMessageHandler {
    private static int notificationId = 0;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(++notificationId, notification);
        }
    }

    /** 子类构造通知；默认没有 */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    /** 应用图标 */
    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
