package com.caltemex.liaowang.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法弹出时返回键先到输入法，这里在 onKeyPreIme 中截获返回键（抬起时）通知外部。
 */
public class KeyPreImEditText extends EditText {

    /**
     * 返回键回调
     */
    public interface KeyPreImeInterface {
        void dispathKeyBackEvent();
    }

    private KeyPreImeInterface mKeyPreImeInterface;

    public KeyPreImEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyPreImeInterface(KeyPreImeInterface keyPreImeInterface) {
        mKeyPreImeInterface = keyPreImeInterface;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mKeyPreImeInterface != null) {
            mKeyPreImeInterface.dispathKeyBackEvent();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
