/*
 * Static helpers for incoming push messages: a foreground check through ActivityManager, a counter
 * of received messages, and the conversion of a UMessage into a Notice. The conversion also stores
 * the message under the notice id, so getUMessage can return it later. The counter is guarded by
 * the class lock and the map by its own monitor.
 */
package com.caltemex.liaowang;

import android.app.ActivityManager;
import android.content.Context;

import com.caltemex.liaowang.bean.Notice;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息辅助：前台判断、收到的消息计数、消息转成Notice。
 * 转换过的消息按Notice的id(即extra里的"id")记下，供统计点击/忽略时取回。
 */
public class PushHelper {

    private static int sReceivedMsgCount = 0;
    private static final Map<String, UMessage> sMessages = new HashMap<String, UMessage>();

    /**
     * 本应用进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as being in the background.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // A process counts only if its name equals the package name, so a separately named process
        // of the app never matches.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static synchronized int getReceivedMsgCount() {
        return sReceivedMsgCount;
    }

    public static synchronized void incrementReceivedMsgCount() {
        sReceivedMsgCount++;
    }

    /**
     * extra里的"id"(新闻/专题id或链接)、"type"和消息标题组成Notice
     */
    public static Notice convertUMessage2Notice(UMessage msg) {
        Notice notice = new Notice();
        notice.setId(msg.extra.get("id"));
        notice.setType(msg.extra.get("type"));
        notice.setTitle(msg.title);
        // A message without an id is converted but not stored; a later message with the same id
        // replaces the earlier one.
        if (notice.getId() != null) {
            synchronized (sMessages) {
                sMessages.put(notice.getId(), msg);
            }
        }
        return notice;
    }

    /**
     * 取回convertUMessage2Notice时记下的消息
     */
    public static UMessage getUMessage(String noticeId) {
        synchronized (sMessages) {
            return sMessages.get(noticeId);
        }
    }
}
