/*
 * Resets a forgotten password in two steps on one screen. The send-code button posts the mobile
 * number to request an SMS code and starts a 60-second countdown. The save button validates all
 * fields and posts mobile, code and new password to the reset endpoint. mIsSendSMS and mDelayTime
 * are shared by the click handler, the HTTP callbacks and mDelayRunnable, which ticks once per
 * second on mMainLoopHandler. A successful reset stores the returned user as the logged-in user
 * and closes the screen shortly after.
 */
package com.caltemex.liaowang.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.User;
import com.caltemex.liaowang.utils.LSHttpCallBack;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 找回密码Activity
 * 
 */
public class FindPassActivity extends SimpleBackActivity {

    @BindView(id = R.id.etp_findpass_mobile)
    EditText mEtMobile;
    @BindView(id = R.id.etp_findpass_code)
    EditText mEtCode;
    @BindView(id = R.id.btn_findpass_sendcode, click = true)
    TextView mTvSendCode;
    @BindView(id = R.id.etp_findpass_password)
    EditText mEtPassword;
    @BindView(id = R.id.etp_findpass_password2)
    EditText mEtPassword2;

    @BindView(id = R.id.btn_findpass_save, click = true)
    Button mBtnSave;
    @BindView(id = R.id.pb_small_loading)
    ProgressBar mSmallLoading;

    /**
     * Milliseconds to wait after the success toast before finishing; SECOND_UNIT is one countdown
     * tick in milliseconds.
     */
    public static final int DIALOG_DELAY_TIME = 500;
    public static final int SECOND_UNIT = 1000;

    /**
     * True from the moment a code request starts until it fails, the server rejects it, or the
     * countdown reaches zero; while true, further send taps are ignored.
     */
    private boolean mIsSendSMS = false;
    /** 延迟时间 */
    private int mDelayTime = 0;

    /**
     * Countdown tick: each run removes one second from mDelayTime and either reschedules itself or
     * restores the button. Example: after a successful send mDelayTime is 60000, the first tick
     * leaves 59000 and shows 等待59秒, and the sixtieth tick reaches 0 and re-enables sending.
     */
    private Runnable mDelayRunnable = new Runnable() {

        @Override
        public void run() {
            mDelayTime -= SECOND_UNIT;
            // Stops ticking once the handler is gone or the activity is finishing, so no text is
            // set on a closing screen.
            if (mMainLoopHandler == null)
                return;
            if (isFinishing()) {
                return;
            }

            // Drops any other queued copy of this tick before reposting, so the count does not
            // speed up.
            mMainLoopHandler.removeCallbacks(mDelayRunnable);
            if (mDelayTime <= 0) {
                mIsSendSMS = false;
                mTvSendCode.setText("发送验证码");
            } else {
                // Integer division turns milliseconds into whole seconds, e.g. 59000 / 1000 = 59.
                mTvSendCode.setText("等待" + String.valueOf(mDelayTime / SECOND_UNIT) + "秒");
                mMainLoopHandler.postDelayed(mDelayRunnable, SECOND_UNIT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_findpass);
    }

    @Override
    protected void customTBTitle(TextView titleView) {
        titleView.setText("找回密码");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_findpass_sendcode:// 发送手机验证码
                sendSmsCode();
                break;
            case R.id.btn_findpass_save:// 重置密码
                handleFindPass();
                break;
        }
    }

    /**
     * 发送手机验证码<br>
     * 一般用于找回密码
     * 
     */
    private void sendSmsCode() {
        // An empty number is rejected before the busy check, so the error shows even during a
        // countdown.
        if (mEtMobile.length() == 0) {
            mEtMobile.setError("请输入手机号");
            mEtMobile.requestFocus();
            return;
        }
        mEtMobile.setError(null);

        if (mIsSendSMS) {// 如果正在发送验证码，直接返回
            return;
        }
        KJLoger.debug("开始发送验证码");
        // Set before posting so a second tap during the request is ignored; the callbacks below
        // clear it on every path except success, where the countdown clears it later.
        mIsSendSMS = true;
        HttpParams params = new HttpParams();
        params.put("mobile", mEtMobile.getText().toString());
        getHttp().post("https://api.news.example/v2/index.php/user/get_sms_code", params, new LSHttpCallBack<NetBean>(aty, NetBean.class) {

            @Override
            public void onSuccess(NetBean receivedBean) {
                // A nonzero code means the server refused the request; the flag is cleared so the
                // user can try again at once.
                if (receivedBean.getCode() != 0) {
                    mIsSendSMS = false;
                    ViewInject.toast(receivedBean.getMsg());
                    return;
                }

                ViewInject.toast("发送验证码成功");
                // Starts the 60-second lock; the first tick runs one second from now.
                mDelayTime = 60 * SECOND_UNIT;
                mMainLoopHandler.postDelayed(mDelayRunnable, SECOND_UNIT);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mIsSendSMS = false;
                ViewInject.toast(strMsg);
            }
        });
    }

    /**
     * 验证忘记密码的相关信息<br>
     * <br>
     * 检查手机号、验证码、新密码和确认密码是否填写，以及两次密码是否一致
     * 
     * @return true 验证通过, false 验证不通过
     */
    private boolean validFindPass() {
        // Fields are checked top to bottom, and only the first problem is reported and focused;
        // each field that passes has its error cleared.
        if (mEtMobile.length() == 0) {
            mEtMobile.setError("请输入手机号");
            mEtMobile.requestFocus();
            return false;
        }
        mEtMobile.setError(null);

        if (mEtCode.length() == 0) {
            mEtCode.setError("请输入验证码");
            mEtCode.requestFocus();
            return false;
        }
        mEtCode.setError(null);

        if (mEtPassword.length() == 0) {
            mEtPassword.setError("请输入密码");
            mEtPassword.requestFocus();
            return false;
        }
        mEtPassword.setError(null);

        if (mEtPassword2.length() == 0) {
            mEtPassword2.setError("请输入密码确认");
            mEtPassword2.requestFocus();
            return false;
        }
        mEtPassword2.setError(null);

        // Compared as strings once both fields are known to be non-empty; the mismatch error is
        // placed on the first password field.
        if (!mEtPassword.getText().toString().equals(mEtPassword2.getText().toString())) {
            mEtPassword.setError("两次密码不一致");
            mEtPassword.requestFocus();
            return false;
        }
        mEtPassword.setError(null);

        return true;
    }

    /**
     * 处理忘记密码<br>
     * 
     */
    private void handleFindPass() {
        // 验证输入
        if (!validFindPass()) {
            return;
        }

        doFindPassword();
    }

    /**
     * 设置新密码
     * 
     */
    private void doFindPassword() {
        HttpParams params = new HttpParams();
        params.put("mobile", mEtMobile.getText().toString());
        params.put("code", mEtCode.getText().toString());
        params.put("pwd", mEtPassword.getText().toString());

        // The small spinner stays visible until either callback hides it.
        mSmallLoading.setVisibility(View.VISIBLE);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive())
            imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
        getHttp().post("https://api.news.example/v2/index.php/user/reset_password", params, new LSHttpCallBack<User>(aty, User.class) {

            @Override
            public void onSuccess(User receivedBean) {
                mSmallLoading.setVisibility(View.GONE);
                if (receivedBean.getCode() != 0) {
                    ViewInject.toast(receivedBean.getMsg());
                    return;
                }
                // A successful reset also logs the user in with the user info returned in the
                // reply.
                AppContext.getInstance().saveLoginUser(receivedBean.getInfo());

                ViewInject.toast("设置新密码成功");
                // Finishes the screen DIALOG_DELAY_TIME (500 ms) after the success toast is shown.
                mMainLoopHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        aty.finish();
                    }
                }, DIALOG_DELAY_TIME);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mSmallLoading.setVisibility(View.GONE);
                // Network failures show a fixed retry message instead of strMsg, unlike the SMS
                // request.
                ViewInject.toast("网络不给力，请重试");
            }
        });
    }
}
