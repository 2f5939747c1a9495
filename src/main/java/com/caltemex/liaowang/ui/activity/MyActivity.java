/*
 * Abstract base activity that fixes the setup order in onCreate: add to the activity stack,
 * setRootView, bind annotated views, create the HTTP client, run initData and initWidget, and
 * registerBroadcast, all before super.onCreate. When a subclass enables it, initDataFromThread
 * runs on a background thread, and completion is posted to a main-thread Handler. That Handler
 * holds only a soft reference to the activity and also shows push notices in a dialog whose
 * buttons report the click or the dismissal. The class adds activity-launch helpers, fragment
 * switching by hiding and showing, and an onDestroy that releases the client, clears pending
 * messages and nulls the references.
 */
package com.caltemex.liaowang.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.LSHttpV2;
import com.caltemex.liaowang.PushHelper;
import com.caltemex.liaowang.bean.Notice;
import com.caltemex.liaowang.ui.dialog.CustomDialog;
import com.umeng.message.UTrack;

import java.lang.ref.SoftReference;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.I_BroadcastReg;
import org.kymjs.kjframe.ui.I_KJActivity;
import org.kymjs.kjframe.ui.I_SkipActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.ui.KJFragment;
import org.kymjs.kjframe.ui.SupportFragment;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public abstract class MyActivity extends FragmentActivity implements
        View.OnClickListener, I_BroadcastReg, I_KJActivity, I_SkipActivity {

    public Activity aty;
    /**
     * Message codes for threadHandle: WHICH_MSG signals that background init is done, and
     * NOTICE_MSG carries a Notice in its data bundle under the key "notice".
     */
    public static final int WHICH_MSG = 225808;
    public static final int NOTICE_MSG = 225813;
    /**
     * Lifecycle marker set by the callbacks below: 3 when resumed, 1 when paused, 2 when stopped,
     * and 0 initially and after destroy.
     */
    public int activityState = 0;
    /**
     * Built during construction on the main thread, so its messages are handled on the main
     * thread.
     */
    public KJActivityHandle threadHandle = new KJActivityHandle(this);
    protected KJFragment currentKJFragment;
    protected SupportFragment currentSupportFragment;
    private ThreadDataCallBack callback;
    private LSHttpV2 mKjh = null;

    @Override
    public void initDataFromThread() {
        // The default implementation only installs the callback; the handler later runs it, which
        // calls threadDataInited on the main thread.
        callback = new ThreadDataCallBack() {
            @Override
            public void onSuccess() {
                threadDataInited();
            }
        };
    }

    /**
     * Returns null when isSupportHttpComponent returns false, and after onDestroy.
     */
    public LSHttpV2 getHttp() {
        return this.mKjh;
    }

    /**
     * The HTTP client is created before initData and initWidget so they can call getHttp. The
     * background thread runs alongside them and reports through WHICH_MSG.
     */
    private void initializer() {
        if (isSupportHttpComponent()) {
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.cacheTime = 0;
            httpConfig.useDelayCache = false;
            mKjh = new LSHttpV2(httpConfig);
        }
        if (isStartInitDataFromThread()) {
            // need start a thread
            final KJActivityHandle handle = threadHandle;
            new Thread(new Runnable() {
                public void run() {
                    MyActivity.this.initDataFromThread();
                    handle.sendEmptyMessage(MyActivity.WHICH_MSG);
                }
            }).start();
        }
        initData();
        initWidget();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initWidget() {

    }

    public boolean isSupportHttpComponent() {
        return true;
    }

    public boolean isStartInitDataFromThread() {
        return false;
    }

    protected void threadDataInited() {
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * 描述：子类继承后复写此方法，用于绑定可能复用的事件
     *
     * @param v
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /**
     * 描述：在onCreate方法中调用进行View的绑定，如果有使用注解的话。
     *
     * @param id Layout文件中定义的id
     * @return View 绑定后的view
     */
    protected <T extends View> T bindView(int id) {
        return findViewById(id);
    }

    /**
     * 描述：用于绑定可能复用的事件的View
     *
     * @param id    Layout文件中定义的id
     * @param click true绑定默认事件，false绑定不触发事件
     */
    protected <T extends View> T bindView(int id, boolean click) {
        // With click true, an id missing from the layout gives a null view and a
        // NullPointerException.
        View v = findViewById(id);
        if (click)
            v.setOnClickListener(this);
        // Unchecked cast, so a wrong T fails with ClassCastException where the caller assigns it.
        return (T) v;
    }

    /**
     * 描述：在下列方法中，建议先调用自己的代码，再调用super的方法；也就是super写在最后一行
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // aty is set first because initializer and the subclass init hooks that follow may use it.
        aty = this;
        KJActivityStack.create().addActivity(this);
        KJLoger.state(getClass().getName(), "---------onCreat ");
        // 设置布局
        setRootView();
        AnnotateUtil.initBindView(this);
        initializer();
        registerBroadcast();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KJLoger.state(getClass().getName(), "---------onStart ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 3;
        KJLoger.state(getClass().getName(), "---------onResume ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 1;
        KJLoger.state(getClass().getName(), "---------onPause ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = 2;
        KJLoger.state(getClass().getName(), "---------onStop ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KJLoger.state(getClass().getName(), "---------onRestart ");
    }

    @Override
    protected void onDestroy() {
        // The client is destroyed and nulled, so getHttp returns null after this point.
        if (this.mKjh != null) {
            this.mKjh.destroy();
            this.mKjh = null;
        }
        unRegisterBroadcast();
        activityState = 0;
        KJLoger.state(getClass().getName(), "---------onDestroy ");
        super.onDestroy();
        KJActivityStack.create().finishActivity(this);
        if (currentKJFragment != null)
            currentKJFragment = null;
        if (currentSupportFragment != null)
            currentSupportFragment = null;
        if (callback != null)
            callback = null;
        if (threadHandle != null) {
            // A null token removes every pending message, so a late WHICH_MSG or NOTICE_MSG is
            // never delivered.
            threadHandle.removeCallbacksAndMessages(null); // 清空handler消息
            threadHandle = null;
        }
        aty = null;
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls) {
        // Starts the target from the given activity and then finishes that activity, which need
        // not be this one.
        MyActivity.this.showActivity(aty, cls);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Intent it) {
        MyActivity.this.showActivity(aty, it);
        aty.finish();
    }

    @Override
    public void skipActivity(Activity aty, Class<?> cls, Bundle extras) {
        MyActivity.this.showActivity(aty, cls, extras);
        aty.finish();
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(aty, cls);
        aty.startActivity(intent);
    }

    @Override
    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    @Override
    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(aty, cls);
        aty.startActivity(intent);
    }

    @Override
    public void registerBroadcast() {

    }

    @Override
    public void unRegisterBroadcast() {

    }

    /**
     * 使用getFragmentManager()切换显示的KJFragment
     */
    public void changeFragment(int containerViewId, KJFragment targetFragment) {
        // 如果当前正在显示的fragment和要显示的fragment是同一个fragment
        if (targetFragment.equals(currentKJFragment)) {
            return;
        }
        // A fragment is added once, tagged with its class name, and afterwards only shown or
        // hidden, so its state survives switches. onChange runs only when a hidden fragment is
        // shown again, not on the first add.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!targetFragment.isAdded()) {// 如果没有添加过转换的fragment
            ft.add(containerViewId, targetFragment, targetFragment.getClass()
                    .getName());
        }
        // 如果要显示的Fragment隐藏了则将其显示并且调用其onChange方法
        if (targetFragment.isHidden()) {
            ft.show(targetFragment);
            targetFragment.onChange();
        }
        // 如果当前正在显示的fragment不为空且当前显示的Fragment可见
        if (currentKJFragment != null && currentKJFragment.isVisible()) {
            // 隐藏当前正在显示的Fragment
            ft.hide(currentKJFragment);
        }
        // 运行完后将当前显示的Fragment设为targetFragment
        currentKJFragment = targetFragment;
        ft.commit();
    }

    /**
     * 异步处理回调接口
     */
    protected interface ThreadDataCallBack {
        void onSuccess();
    }

    /**
     * The soft reference lets the activity be collected while messages are queued; messages for a
     * collected or finishing activity are dropped.
     */
    public static class KJActivityHandle extends Handler {

        private final SoftReference<MyActivity> mOuterInstance;

        KJActivityHandle(MyActivity activity) {
            mOuterInstance = new SoftReference<MyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOuterInstance == null || msg == null) {
                return;
            }
            final MyActivity aty = mOuterInstance.get();
            if (aty != null && !aty.isFinishing()) {
                switch (msg.what) {
                    case MyActivity.WHICH_MSG:
                        // The callback is null after onDestroy, or when initDataFromThread is
                        // overridden without setting it.
                        if (aty.callback == null)
                            return;
                        aty.callback.onSuccess();
                        break;
                    case MyActivity.NOTICE_MSG:
                        // The bundle entry must be a Notice; confirm calls openNotice and cancel
                        // calls ignoreNotice.
                        final Notice notice = (Notice) msg.getData().get("notice");
                        CustomDialog dialog = new CustomDialog(aty, "新消息", notice.getTitle(), "查看", "忽略", new CustomDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                aty.openNotice(notice);
                            }

                            @Override
                            public void doCancel() {
                                aty.ignoreNotice(notice);
                            }
                        });
                        dialog.show();
                        break;

                }

            }
        }
    }

    /**
     * Reports the dismissal to the push tracking client under the notice id; a null notice or an
     * empty id does nothing.
     */
    private void ignoreNotice(Notice notice) {
        if (notice == null || StringUtils.isEmpty(notice.getId())) return;
        UTrack.getInstance(AppContext.getInstance()).trackMsgDismissed(PushHelper.getUMessage(notice.getId()));
    }

    /**
     * Reports the click, then opens a news screen when the id is numeric and a browser with the id
     * otherwise. This only works when the activity is a BaseActivity; a type that is not a number
     * opens a common news screen.
     */
    private void openNotice(Notice notice) {
        if (notice == null || StringUtils.isEmpty(notice.getId())) return;
        UTrack.getInstance(AppContext.getInstance()).trackMsgClick(PushHelper.getUMessage(notice.getId()));
        HttpParams params = new HttpParams();
        params.put("news_id", notice.getId());
        String imei = AppContext.getInstance().getImei();
        if (!StringUtils.isEmpty(imei))
            params.put("imei", imei);
        if (!StringUtils.isEmpty(notice.getType()))
            params.put("type", notice.getType());

        KJLoger.debug("notice:" + notice.toString());
        // For example, id "42" with type "3" opens the news screen with 42 and type 3, while id
        // "abc" goes to the browser with "abc".
        if (StringUtils.isNumber(notice.getId())) {
            ((BaseActivity) aty).showMainNewsActivity(aty, Integer.valueOf(notice.getId()), StringUtils.isNumber(notice.getType()) ? Integer.valueOf(notice.getType()) : AppConfig.COMMON_NEWS_TYPE, Integer.valueOf(notice.getId()), 0, null);
        } else {
            ((BaseActivity) aty).showBrowserActivity(null, notice.getId());
        }
    }
}
