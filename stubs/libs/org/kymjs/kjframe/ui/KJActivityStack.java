// Stand-in for KJFrame's KJActivityStack: the stack of open activities and app exit.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈（单例）。
 */
public class KJActivityStack {
    private static final KJActivityStack instance = new KJActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static KJActivityStack create() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 栈顶 Activity；栈为空时返回 null。
     */
    public synchronized Activity topActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 只把 activity 移出栈，不调用 finish。
     */
    public synchronized void finishActivity(Activity activity) {
        activities.remove(activity);
    }

    private synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void AppExit(Context context) {
        appExit(context);
    }

    /**
     * 结束全部 Activity 后退出进程。
     */
    public void appExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
