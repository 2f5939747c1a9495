// Stand-in for the Umeng push SDK's PushAgent: keeps the app's handlers; no push service behind it.
package com.umeng.message;

import android.content.Context;

/**
 * 推送入口（单例）。没有推送服务：消息由调用方（如测试）取出 getMessageHandler() 交给它，
 * register 直接以固定的本机 device token 回调成功。
 */
public class PushAgent {
    /** register 回调的固定本机 device token */
    public static final String DEVICE_TOKEN = "local-device-token-0000000000000000000000000";
    private static PushAgent instance;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void setPushIntentServiceClass(Class<?> cls) {
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(DEVICE_TOKEN);
    }

    public void onAppStart() {
    }
}
