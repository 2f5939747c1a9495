// Stand-in for KJFrame's ViewInject: short and long toasts.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 吐司提示；不带 Context 的形式使用栈顶 Activity，栈为空时不提示。
 */
public class ViewInject {

    public static void toast(String msg) {
        Activity aty = KJActivityStack.create().topActivity();
        if (aty != null) {
            toast(aty, msg);
        }
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(String msg) {
        Activity aty = KJActivityStack.create().topActivity();
        if (aty != null) {
            longToast(aty, msg);
        }
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
