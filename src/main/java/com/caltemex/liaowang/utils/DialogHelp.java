/*
 * Builds three common dialogs for an activity without showing them. Callers call show() on the
 * ProgressDialog, or create() or show() on a returned builder, and can still change settings
 * first.
 */
package com.caltemex.liaowang.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * 常用对话框
 */
public class DialogHelp {

    /**
     * 等待对话框
     */
    public static ProgressDialog getWaitDialog(Activity activity, String message) {
        ProgressDialog waitDialog = new ProgressDialog(activity);
        // Only the message is set; cancelability, style and any progress values stay at
        // ProgressDialog's defaults.
        waitDialog.setMessage(message);
        return waitDialog;
    }

    /**
     * 消息对话框，带一个确定按钮
     */
    public static AlertDialog.Builder getMessageDialog(Activity activity, String message,
                                                       DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // The listener may be null, in which case a tap on the button just dismisses the dialog.
        builder.setPositiveButton("确定", onClickListener);
        return builder;
    }

    /**
     * 列表选择对话框
     */
    public static AlertDialog.Builder getSelectDialog(Activity activity, String title, String[] items,
                                                      DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // On a tap, the listener gets the index of the chosen entry in items, and the dialog
        // closes.
        builder.setItems(items, onClickListener);
        return builder;
    }
}
