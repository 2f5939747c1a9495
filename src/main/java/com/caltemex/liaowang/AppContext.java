/*
 * Application subclass that starts app-wide services and holds the shared login and settings
 * state. onCreate sets the HTTP cache path and logging, stores itself in the static instance, then
 * runs initApp. initApp loads saved settings and the saved login user from preferences, wires push
 * message and click handlers, registers the device and installs a crash reporter. Settings and
 * user are both kept as JSON in shared preferences and mirrored in fields, and their save methods
 * update memory and storage together. Order matters: the instance must be set before initApp,
 * because the loaders reach preferences through getInstance(), and settings must load before push
 * registration, whose callback writes the device token into them.
 */
package com.caltemex.liaowang;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.Notice;
import com.caltemex.liaowang.crash.AndroidCrash;
import com.caltemex.liaowang.crash.reporter.mailreporter.CrashEmailReporter;
import com.caltemex.liaowang.ui.activity.BrowserActivity;
import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.ui.activity.NewsActivity;
import com.caltemex.liaowang.ui.activity.SubjectActivity;
import com.caltemex.liaowang.utils.DialogHelp;
import com.caltemex.liaowang.utils.JsonUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class AppContext extends Application {
    /* 用户相关的实体信息 */
    private String mLoginUid = null;
    /**
     * Moves together with mLoginUid: both are set by initLoginUser or saveLoginUser and both are
     * cleared by userLogout. isLogin checks only the uid, so a saved user whose getUser_id() is
     * null counts as logged out.
     */
    private LoginUser mLoginUser = null;
    /**
     * Null until onCreate runs. It is set before initApp, so every init step and handler can call
     * getInstance().
     */
    private static AppContext instance;
    /* 设备相关 */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenW;
    public static int screenH;
    /**
     * Filled by initProperites at startup and replaced by saveProperties, which also writes it to
     * preferences.
     */
    private AppProperties mProperties = null;
    private PushAgent mPushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        HttpConfig.CACHEPATH = AppConfig.httpCachePath;
        KJLoger.openDebutLog(AppConfig.IS_DEBUG);
        // Must come before initApp, because initProperites and initLoginUser pass
        // AppContext.getInstance() to PreferenceHelper.
        instance = this;
        initApp();
    }

    private void initCrashEmailReporter() {
        CrashEmailReporter reporter = new CrashEmailReporter(
                AppContext.this) {
            @Override
            public void closeApp(Thread t, Throwable e) {
                // The exit dialog needs a live activity window, so the reporter looks at the top
                // of the activity stack first.
                final Activity aty = KJActivityStack.create().topActivity();
                // With no usable activity, it falls back to the reporter's own closing behaviour
                // instead of showing a dialog.
                if (aty == null || aty.isFinishing()) {
                    super.closeApp(t, e);
                } else {
                    DialogHelp.getMessageDialog(aty, "系统发生异常，准备退出！",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The app exits only after the user taps the dialog button,
                                    // not when the dialog appears.
                                    KJActivityStack.create().appExit(aty);
                                }
                            }).show();
                }
            }
        };
        reporter.setReceiver("crash-reports@mail.example");
        reporter.setSender("crash-reports@mail.example");
        reporter.setSendPassword("YOUR_SMTP_PASSWORD");
        reporter.setSMTPHost("smtp.163.com");
        reporter.setPort("465");
        // Installed last in initApp, so a crash inside the earlier init steps happens before this
        // reporter is in place.
        AndroidCrash.getInstance().setCrashReporter(reporter).init(AppContext.this);
    }

    /**
     * 单例模式中获取唯一的AppContext实例
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * 程序初始化
     */
    public void initApp() {
        // initProperites must stay before initUmengPush, because the registration success callback
        // reads getProperites() and saves it back.
        initSocialShare();
        initProperites();
        initLoginUser();
        initUmengPush();
        initCrashEmailReporter();
    }

    public AppProperties getProperites() {
        return mProperties;
    }

    /**
     * 初始化配置信息
     */
    public void initProperites() {
        // Reads the JSON string stored under file "app_properties" and key "properties". When it
        // is missing or empty, a fresh AppProperties supplies the defaults: font size 18 and no
        // device token.
        String properties = PreferenceHelper.readString(AppContext.getInstance(), "app_properties", "properties");
        if (!StringUtils.isEmpty(properties)) {
            mProperties = JsonUtil.toBean(AppProperties.class, properties);
        } else {
            mProperties = new AppProperties();
        }
    }

    /**
     * 保存配置信息
     */
    public void saveProperties(AppProperties ap) {
        this.mProperties = ap;
        // Writes to the same file and key that initProperites reads, so the change survives a
        // restart.
        PreferenceHelper.write(AppContext.getInstance(), "app_properties", "properties", JsonUtil.toJson(ap));
    }

    /**
     * 读取已保存的登录用户信息
     */
    public void initLoginUser() {
        // Reads the JSON that saveLoginUser writes under file "user_file" and key "user_string".
        String user = PreferenceHelper.readString(AppContext.getInstance(), "user_file", "user_string");
        if (!StringUtils.isEmpty(user)) {
            this.mLoginUser = JsonUtil.toBean(LoginUser.class, user);
            // If parsing yields null, both fields stay null and the user is treated as logged out.
            if (this.mLoginUser != null) {
                this.mLoginUid = this.mLoginUser.getUser_id();
            }
        }
    }

    /**
     * 用户是否登录
     */
    public boolean isLogin() {
        // Example: after userLogout the uid is null and this returns false; after saveLoginUser
        // with user_id "42" it returns true.
        return getLoginUid() != null;
    }

    /**
     * 获取登录用户信息
     */
    public LoginUser getLoginUser() {
        return mLoginUser;
    }

    /**
     * 获取登录的用户uid
     */
    public String getLoginUid() {
        return this.mLoginUid;
    }

    public void saveLoginUser(LoginUser user) {
        // A null user is ignored, so the previous login and the stored JSON remain.
        if (user == null) {
            return;
        }
        PreferenceHelper.write(AppContext.getInstance(), "user_file", "user_string", JsonUtil.toJson(user));
        this.mLoginUser = user;
        this.mLoginUid = user.getUser_id();
    }

    /**
     * 用户注销
     */
    public void userLogout() {
        if (!isLogin()) {
            return;
        }
        // Clears the whole "user_file" preference, so initLoginUser finds nothing on the next
        // start.
        PreferenceHelper.clean(AppContext.getInstance(), "user_file");
        this.mLoginUid = null;
        this.mLoginUser = null;
    }

    /**
     * 返回应用的当前版本号
     */
    public String getAppVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        String version = null;
        try {
            // If the lookup throws, the exception is swallowed and the method returns null.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public int getAppVersionCode() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        int version = 0;
        try {
            // On failure the exception is swallowed and 0 is returned, so callers cannot tell a
            // failed lookup from a real version code of 0.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 获得设备的唯一ID
     */
    public String getImei() {
        // On API 23 and above it returns ANDROID_ID without touching telephony. Below that it
        // tries the IMEI first and falls back to ANDROID_ID when the IMEI is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 以后获取android_id
            KJLoger.debug("获取本机 android_id");
            return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // 获取本机IMEI，为空时退回android_id
            KJLoger.debug("获取本机 imei");
            TelephonyManager tm = (TelephonyManager) getSystemService(
                    Activity.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (StringUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return imei;
        }
    }

    /**
     * 友盟推送服务
     */
    private void initUmengPush() {
        this.mPushAgent = PushAgent.getInstance(this);
        // Push debug mode follows the build's debug flag.
        this.mPushAgent.setDebugMode(AppConfig.IS_DEBUG);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // The in-app path is taken only while the app is in the foreground and no message
                // has been counted yet. Otherwise the default system notification is shown.
                if (PushHelper.isAppOnForeground(AppContext.getInstance()) &&
                        PushHelper.getReceivedMsgCount() == 0) {
                    Notice notice = PushHelper.convertUMessage2Notice(msg);
                    Activity activity = KJActivityStack.create().topActivity();
                    // The notice goes to the page only when the top activity is a live MyActivity.
                    // Otherwise nothing is displayed for this message.
                    if (notice != null && activity != null && !activity.isFinishing() &&
                            activity instanceof MyActivity) {
                        // The notice travels in a Message bundle under key "notice" with what =
                        // NOTICE_MSG, and the page's threadHandle handles it on its own thread.
                        Message message = new Message();
                        // 交给当前页面弹出通知
                        message.what = MyActivity.NOTICE_MSG;
                        Bundle paramsSave = new Bundle();
                        paramsSave.putSerializable("notice", notice);
                        message.setData(paramsSave);
                        ((MyActivity) activity).threadHandle.sendMessage(message);
                    }
                } else {
                    super.dealWithNotificationMessage(context, msg);
                }
                // Runs after either branch, so once a message has been counted the next one finds
                // a nonzero count unless something resets it.
                PushHelper.incrementReceivedMsgCount();
            }

            @Override
            public Notification getNotification(Context context,
                                                UMessage msg) {
                // Android O and later require a channel. Creating one with an id that already
                // exists does not recreate it, so repeating this call on every message is
                // harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel("channel_lswb", "lswb",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(mChannel);
                    Notification.Builder builder = new Notification.Builder(context, "channel_lswb")
                            .setCategory(Notification.CATEGORY_MESSAGE)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setContentTitle(msg.title)
                            .setContentText(msg.text)
                            .setAutoCancel(false);
                    return builder.build();
                } else {
                    // Before O there are no channels. This builder adds a ticker and the default
                    // sound and vibration, and setAutoCancel(false) keeps the notification after
                    // it is tapped.
                    Notification.Builder builder = new Notification.Builder(context)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setContentTitle(msg.title)
                            .setContentText(msg.text)
                            .setTicker(msg.ticker)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setAutoCancel(false);
                    return builder.build();
                }
            }
        };
        this.mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The default launch runs first, then the routing below opens the target screen on
                // top of it.
                super.launchApp(context, msg);
                Notice notice = PushHelper.convertUMessage2Notice(msg);
                // A notice without an id only launches the app.
                if (notice == null || StringUtils.isEmpty(notice.getId())) {
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("news_id", notice.getId());
                String imei = AppContext.getInstance().getImei();
                if (!StringUtils.isEmpty(imei)) {
                    params.put("imei", imei);
                }
                if (!StringUtils.isEmpty(notice.getType())) {
                    params.put("type", notice.getType());
                }
                Intent intent = new Intent();
                // Required because the context supplied here may not be an Activity, and starting
                // an activity from a non-activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Routing example: id "123" with type "2" opens SubjectActivity with subject_id
                // 123. Id "123" with type "1" or no type opens NewsActivity with news_id 123. Id
                // "0" with type "2" also goes to NewsActivity because the id is not positive.
                if (StringUtils.isNumber(notice.getId())) {
                    if (StringUtils.isNumber(notice.getType()) && Integer.valueOf(notice.getType()) == AppConfig.SUBJECT_NEWS_TYPE &&
                            Integer.valueOf(notice.getId()) > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("subject_id", Integer.valueOf(notice.getId()));
                        intent.putExtras(bundle);
                        intent.setClass(context, SubjectActivity.class);
                        context.startActivity(intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("news_id", Integer.valueOf(notice.getId()));
                        bundle.putInt("news_type", AppConfig.COMMON_NEWS_TYPE);
                        intent.putExtras(bundle);
                        intent.setClass(context, NewsActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // A non-numeric id is treated as a web address and opened in the browser
                    // screen with an empty title.
                    intent.putExtra("browser_title", "");
                    intent.putExtra("browser_url", notice.getId());
                    intent.setClass(context, BrowserActivity.class);
                    context.startActivity(intent);
                }

            }
        };
        this.mPushAgent.setNotificationClickHandler(notificationClickHandler);

        this.mPushAgent.setPushIntentServiceClass(null);
        this.mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // An empty token is not saved, so the last stored token is kept.
                if (!StringUtils.isEmpty(deviceToken)) {
                    AppProperties properites = AppContext.getInstance().getProperites();
                    properites.setDeviceToken(deviceToken);
                    AppContext.getInstance().saveProperties(properites);
                }
                KJLoger.debug("umeng register callback device_token:" + deviceToken);
            }

            // A registration failure is ignored, and any previously saved device token stays in
            // place.
            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    private void initSocialShare() {
    }
}
