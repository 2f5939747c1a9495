// Stand-in for the Umeng push SDK's UMessage: one push message.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息。
 */
public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String ticker;
    public Map<String, String> extra = new HashMap<String, String>();
}
