/*
 * Runs user registration: it validates the form, requests an SMS code with a 60-second resend
 * countdown, and posts the account data. Clicks arrive in widgetClick and go either to sendSmsCode
 * or through validRegister to doRegister. sendSmsCode and the countdown runnable share mIsSendSMS
 * and mDelayTime, which block another code request until the countdown reaches zero or the request
 * fails. A successful registration stores the returned user info, then finishes the activity with
 * RESULT_OK after a short delay.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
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

public class RegisterActivity extends SimpleBackActivity {
	public static final int DIALOG_DELAY_TIME = 500;
	@BindView(id = R.id.etp_register_mobile)
	EditText mEtMobile;
	@BindView(id = R.id.etp_register_code)
	EditText mEtCode;
	@BindView(id = R.id.etp_register_nickname)
	EditText mEtNickname;
	@BindView(id = R.id.etp_register_password)
	EditText mEtPassword;
	@BindView(id = R.id.etp_register_password2)
	EditText mEtPassword2;
	@BindView(id = R.id.pb_small_loading)
	ProgressBar mSmallLoading;
	@BindView(id = R.id.btn_register_save, click = true)
	Button mBtnSave;
	@BindView(id = R.id.btn_register_sendcode, click = true)
	TextView mTvSendCode;

	/**
	 * True from the moment a code request is sent until it fails, the server rejects it or the
	 * countdown ends; while true, further send taps do nothing.
	 */
	private boolean mIsSendSMS = false;
	public static final int SECOND_UNIT = 1000;
	/**
	 * Milliseconds left before another code may be requested.
	 */
	private int mDelayTime = 0;
	private Runnable mDelayRunnable = new Runnable() {

		@Override
		public void run() {
			// Each tick removes one second. For example, starting from 60000, the first tick
			// leaves 59000 and shows 等待59秒, and the sixtieth tick reaches 0 and restores the send
			// label.
			mDelayTime -= SECOND_UNIT;
			// The tick stops without updating the label if the handler is gone or the activity is
			// finishing.
			if (mMainLoopHandler == null) {
				return;
			}
			if(isFinishing()) {
				return;
			}
			// Pending copies are removed before rescheduling, so only one countdown chain runs at
			// a time.
			mMainLoopHandler.removeCallbacks(mDelayRunnable);
			if (mDelayTime <= 0) {
				mIsSendSMS = false;
				mTvSendCode.setText("发送验证码");
			}else {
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
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void customTBTitle(TextView tvTitle) {
		tvTitle.setText("用户注册");
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.btn_register_save:
			handleRegister();
			break;
		case R.id.btn_register_sendcode:
			sendSmsCode();
			break;
		default:
			break;
		}
	}

	private void sendSmsCode() {
		// 验证手机号
		if (mEtMobile.length() == 0) {
			mEtMobile.setError("请输入手机号");
			mEtMobile.requestFocus();
			return;
		} else {
			mEtMobile.setError(null);
		}
		// The mobile check runs before this guard, so the error hint still appears while a
		// countdown is active.
		if (mIsSendSMS) {
			return;
		}
		KJLoger.debug("开始发送验证码");
		// The flag is set before the request goes out, so a second tap during the network call is
		// also ignored.
		mIsSendSMS = true;
		HttpParams httpParams = new HttpParams();
		httpParams.put("mobile", mEtMobile.getText().toString());
		getHttp().post("https://api.example/v2/index.php/user/get_sms_code", httpParams,
				new LSHttpCallBack<NetBean>(aty, NetBean.class) {

			@Override
			public void onSuccess(NetBean netBean) {
				if (netBean.getCode() != 0) {
					mIsSendSMS = false;
					ViewInject.toast(netBean.getMsg());
				} else {
					ViewInject.toast("发送验证码成功");
					// The countdown starts only after the server accepts the request; a non-zero
					// code or a failure clears the flag so the user may retry at once.
					mDelayTime = 60 * SECOND_UNIT;
					mMainLoopHandler.postDelayed(mDelayRunnable, SECOND_UNIT);
				}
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
	 * Checks the fields top to bottom and stops at the first problem, marking that field and
	 * focusing it; each passing field has its old error cleared. The passwords are compared only
	 * after both are non-empty.
	 */
	private boolean validRegister() {
		if (mEtMobile.length() == 0) {
			mEtMobile.setError("请输入手机号");
			mEtMobile.requestFocus();
			return false;
		} else {
			mEtMobile.setError(null);
		}

		if (mEtCode.length() == 0) {
			mEtCode.setError("请输入验证码");
			mEtCode.requestFocus();
			return false;
		} else {
			mEtCode.setError(null);
		}

		if (mEtNickname.length() == 0) {
			mEtNickname.setError("请输入昵称");
			mEtNickname.requestFocus();
			return false;
		} else {
			mEtNickname.setError(null);
		}
		if (mEtPassword.length() == 0) {
			mEtPassword.setError("请输入密码");
			mEtPassword.requestFocus();
			return false;
		} else {
			mEtPassword.setError(null);
		}
		if (mEtPassword2.length() == 0) {
			mEtPassword2.setError("请输入密码确认");
			mEtPassword2.requestFocus();
			return false;
		} else {
			mEtPassword2.setError(null);
		}
		if (!mEtPassword.getText().toString().equals(mEtPassword2.getText().toString())) {
			mEtPassword.setError("两次密码不一致");
			mEtPassword.requestFocus();
			return false;
		} else {
			mEtPassword.setError(null);
		}
		return true;
	}

	/**
	 * 处理注册
	 */
	private void handleRegister() {
		if (!validRegister()) {
			return;
		}
		doRegister();
	}
	
	private void doRegister() {
		HttpParams httpParams = new HttpParams();
		// The mobile number is sent both as user_name and as mobile, and email is sent as an empty
		// value.
		httpParams.put("user_name", mEtMobile.getText().toString());
		httpParams.put("mobile", mEtMobile.getText().toString());
		httpParams.put("code", mEtCode.getText().toString());
		httpParams.put("email", "");
		httpParams.put("nick_name", mEtNickname.getText().toString());
		httpParams.put("password", mEtPassword.getText().toString());
		mSmallLoading.setVisibility(View.VISIBLE);
		// The keyboard is hidden through the focused view's window token before the request
		// starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
		}
		getHttp().post("https://api.example/v2/index.php/user/register", httpParams, new LSHttpCallBack<User>(aty, User.class) {

			@Override
			public void onSuccess(User user) {
				mSmallLoading.setVisibility(View.GONE);
				if (user.getCode() != 0) {
					ViewInject.toast(user.getMsg());
				} else {
					// On a zero code, the returned info is saved as the logged-in user, and the
					// activity closes with RESULT_OK after DIALOG_DELAY_TIME, which is 500 ms.
					AppContext.getInstance().saveLoginUser(user.getInfo());
					ViewInject.toast("注册成功");
					mMainLoopHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							aty.setResult(RESULT_OK);
							aty.finish();
						}
					}, DIALOG_DELAY_TIME);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Any transport failure shows one fixed retry message instead of strMsg, and hides
				// the loading indicator.
				ViewInject.toast("网络不给力，请重试");
				mSmallLoading.setVisibility(View.GONE);
			}
		});
	}
}
