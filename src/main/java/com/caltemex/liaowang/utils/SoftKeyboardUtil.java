/*
 * Registers a global-layout listener on the activity's decor view. The listener stays registered
 * and fires on each layout pass, so the callback can report the same state many times in a row.
 */
package com.caltemex.liaowang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起：比较窗口可见区域和整个窗口的高度
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int height = decorView.getRootView().getHeight();
                // The height is whatever the visible frame leaves uncovered below it. With a root
                // of 2000, a visible bottom of 1200 gives 800, which is more than 400, so the
                // keyboard counts as shown; a bottom of 1900 gives 100, which does not.
                int keyboardHeight = height - rect.bottom;
                // 被挡住的部分超过窗口高度的1/5才算键盘弹出
                listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > height / 5);
            }
        });
    }
}
