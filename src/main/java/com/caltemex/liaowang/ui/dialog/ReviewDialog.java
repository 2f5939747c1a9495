/*
 * Bottom-anchored, full-width input dialog for writing a review. It forces the soft keyboard open
 * when shown and hides it on hide, back and dismiss. Tapping send hands the edit field to
 * SendReviewListenInterface and closes the dialog only when that returns true, so the callback can
 * keep it open, for example on rejected input. A back key reported by the KeyPreImEditText also
 * dismisses it.
 */
package com.caltemex.liaowang.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.utils.SoftKeyboardUtil;
import com.caltemex.liaowang.widget.KeyPreImEditText;

public class ReviewDialog extends Dialog {

    private Context mContext;

    private Dialog mDialog;

    private KeyPreImEditText tvReviewContent;

    private SendReviewListenInterface mClickListener;

    private InputMethodManager mImm;

    private String mStrContent;


    /**
     * The InputMethodManager is fetched here because show() uses it before super.show() creates
     * the views. tvReviewContent exists only after onCreate, so hide, back and dismiss need a
     * prior show.
     */
    public ReviewDialog(Context context, SendReviewListenInterface clickListenerInterface) {
        super(context, R.style.review_dialog_theme);
        mContext = context;
        this.mClickListener = clickListenerInterface;
        this.mDialog = this;
        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    /**
     * Last keyboard height seen by the observer in setupKeyboardLayoutWhenEdit; it stays -1 until
     * the first change, and repeated heights are ignored.
     */
    private int previousHeight = -1;

    /**
     * mContext must be an Activity here because of the cast.
     */
    private void setupKeyboardLayoutWhenEdit() {
        SoftKeyboardUtil.observeSoftKeyboard((Activity) mContext, new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                if (previousHeight == softKeybardHeight)
                    return;
                previousHeight = softKeybardHeight;
            }
        });
    }

    private void initWidget() {

        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_review, null);
        setContentView(v);

        tvReviewContent = v.findViewById(R.id.et_review_content);
        tvReviewContent.setFocusable(true);
        tvReviewContent.setFocusableInTouchMode(true);
        // Focus is requested at creation so the field holds focus when the keyboard is forced
        // open.
        tvReviewContent.requestFocus();
        tvReviewContent.setKeyPreImeInterface(new KeyPreImEditText.KeyPreImeInterface() {
            @Override
            public void dispathKeyBackEvent() {
                // The isShowing check keeps a back key on an already closed dialog from dismissing
                // it again.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            }
        });

        TextView tvSend = v.findViewById(R.id.tv_review_send);
        tvSend.setOnClickListener(mWidgetOnClick);

        /**获取当前Dialog所在的窗体*/
        Window dialogWindow = getWindow();
//        设置Dialog从窗体底部弹出
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog span
        // the screen width at the bottom.
        dialogWindow.setGravity(Gravity.BOTTOM);
//        获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//        将属性设置给窗体
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The keyboard is toggled with SHOW_FORCED before the dialog shows. A forced keyboard stays
     * open until it is hidden explicitly, which is why each closing path below hides it first.
     */
    @Override
    public void show() {
        // 弹出软键盘
        mImm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        super.show();
    }

    @Override
    public void hide() {
        mImm.hideSoftInputFromWindow(tvReviewContent.getWindowToken(), 0);
        super.hide();
    }

    @Override
    public void onBackPressed() {
        mImm.hideSoftInputFromWindow(tvReviewContent.getWindowToken(), 0);
        super.onBackPressed();
    }


    @Override
    public void dismiss() {
        mImm.hideSoftInputFromWindow(tvReviewContent.getWindowToken(), 0);
        super.dismiss();
    }


    private View.OnClickListener mWidgetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_review_send:
                    // A null listener or a false result keeps the dialog open.
                    if (mClickListener != null && mClickListener.doSendReview(tvReviewContent)) {
                        mDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Return true to have the dialog dismissed after sending.
     */
    public interface SendReviewListenInterface {
        boolean doSendReview(EditText editText);
    }
}
