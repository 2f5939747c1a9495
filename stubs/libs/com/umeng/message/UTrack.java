// Stand-in for the Umeng push SDK's UTrack: remembers the last clicked and dismissed message ids.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * 消息统计：只记住最近一次点击和忽略的消息 id。
 */
public class UTrack {
    private static UTrack instance;
    private String lastClickedId;
    private String lastDismissedId;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        lastClickedId = msg == null ? null : msg.msg_id;
    }

    public void trackMsgDismissed(UMessage msg) {
        lastDismissedId = msg == null ? null : msg.msg_id;
    }

    public String getLastClickedId() {
        return lastClickedId;
    }

    public String getLastDismissedId() {
        return lastDismissedId;
    }
}
