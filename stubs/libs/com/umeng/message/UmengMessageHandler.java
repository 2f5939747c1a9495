// Stand-in for the Umeng push SDK's UmengMessageHandler: shows a received message as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.umeng.message.entity.UMessage;

/**
 * 消息处理：把 getNotification 的结果（非 null 时）交给 NotificationManager 显示。
 * 通知的 contentIntent 是一条发给本处理器所注册接收器的广播，点击时把消息交给
 * PushAgent 的 getNotificationClickHandler().launchApp。
 */
public class UmengMessageHandler {
    private static final String ACTION_CLICK = "com.umeng.message.NOTIFICATION_CLICK";
    private static final String EXTRA_ID = "notification_id";
    private static int notificationId = 0;
    /** 已显示的通知 id → 消息 */
    private final SparseArray<UMessage> posted = new SparseArray<UMessage>();
    private BroadcastReceiver clickReceiver;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        // Unless a subclass overrides getNotification, nothing is shown here, whereas the Umeng
        // handler shows a default notification for a received message.
        if (notification != null) {
            int id = ++notificationId;
            posted.put(id, msg);
            registerClickReceiver(context.getApplicationContext());
            Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra(EXTRA_ID, id);
            notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, notification);
        }
    }

    private void registerClickReceiver(Context appContext) {
        if (clickReceiver != null) {
            return;
        }
        clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UMessage msg = posted.get(intent.getIntExtra(EXTRA_ID, 0));
                UmengNotificationClickHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
                if (msg != null && handler != null) {
                    handler.launchApp(context, msg);
                }
            }
        };
        appContext.registerReceiver(clickReceiver, new IntentFilter(ACTION_CLICK));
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
