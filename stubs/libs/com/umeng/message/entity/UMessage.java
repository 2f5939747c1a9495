// Stand-in for the Umeng push SDK's UMessage: one push message.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 推送消息。
 */
public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public Map<String, String> extra = new HashMap<String, String>();

    public UMessage() {
    }

    /**
     * 从 JSON 读取 msg_id、title、text、ticker、custom（缺少时为 ""）以及 extra 对象。
     */
    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        title = json.optString("title");
        text = json.optString("text");
        ticker = json.optString("ticker");
        custom = json.optString("custom");
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, ext.getString(key));
            }
        }
    }
}
