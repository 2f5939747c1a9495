/*
 * Lets the logged-in user change their password. The save button goes through widgetClick to
 * changeUserPassword, which runs the local field checks and sends the request only if they all
 * pass. The progress bar is shown while the request is in flight and hidden in both callbacks. On
 * a zero result code the screen closes itself after a short pause; any other code leaves the form
 * open and shows the server's message.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.utils.LSHttpCallBack;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class PasswordActivity extends SimpleBackActivity {
    @BindView(id = R.id.pb_small_loading)
    ProgressBar mSmallLoading;

    @BindView(id = R.id.et_password_old, click = true)
    EditText mEtPasswordOld;
    @BindView(id = R.id.et_password_new, click = true)
    EditText mEtPasswordNew;
    @BindView(id = R.id.et_password_new_two, click = true)
    EditText mEtPasswordNewTwo;
    @BindView(id = R.id.btn_password_save, click = true)
    Button mBtnPasswordSave;

    /**
     * Milliseconds between the success toast and finish(), so 1000 gives a one-second pause.
     */
    public static int DIALOG_DELAY_TIME = 1000;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_password);
    }

    @Override
    protected void customTBTitle(TextView textTitle) {
        textTitle.setText("修改密码");
    }

    @Override
    public void initData() {
        super.initData();
        HttpConfig config = new HttpConfig();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Only the save button starts any work; clicks on the three text fields, also registered
        // through BindView, match no case.
        switch (v.getId()) {
            case R.id.btn_password_save:
                changeUserPassword();
                break;
        }
    }

    /**
     * 修改用户密码
     */
    private void changeUserPassword() {
        // Nothing reaches the network until all three fields are filled and the two new entries
        // match.
        if (!prepareForChangePassword()) {
            return;
        }
        doChangePassword();
    }

    /**
     * 输入有效性检查
     */
    private boolean prepareForChangePassword() {
        // Each check stops at the first blank field, setting its error and focus; the else
        // branches clear an error left from an earlier attempt once that field has text.
        if (mEtPasswordOld.length() == 0) {
            mEtPasswordOld.setError("请输入原密码");
            mEtPasswordOld.requestFocus();
            return false;
        } else {
            mEtPasswordOld.setError(null);

        }
        if (mEtPasswordNew.length() == 0) {
            mEtPasswordNew.setError("请输入新密码");
            mEtPasswordNew.requestFocus();
            return false;
        } else {
            mEtPasswordNew.setError(null);

        }
        if (mEtPasswordNewTwo.length() == 0) {
            mEtPasswordNewTwo.setError("请输入密码确认");
            mEtPasswordNewTwo.requestFocus();
            return false;
        } else {
            // Clearing here also removes a mismatch error from a previous tap, so the comparison
            // below starts fresh each time.
            mEtPasswordNewTwo.setError(null);
        }
        // The raw texts are compared without trimming, so "abc" and "abc " count as different and
        // the error goes on the confirmation field.
        if (!mEtPasswordNew.getText().toString().equals(mEtPasswordNewTwo.getText().toString())) {
            mEtPasswordNewTwo.setError("新密码不一致");
            mEtPasswordNewTwo.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 执行修改密码
     */
    private void doChangePassword() {

        String oldPassword = mEtPasswordOld.getText().toString();
        String newPassword = mEtPasswordNew.getText().toString();

        // The old password is sent under the key password and the new one under new_password,
        // together with the logged-in user's id from AppContext.
        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        params.put("password", oldPassword);
        params.put("new_password", newPassword);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
        }

        mSmallLoading.setVisibility(View.VISIBLE);
        getHttp().post("https://api.portal.example/v2/index.php/user/change_password",
                params,
                new LSHttpCallBack<NetBean>(aty, NetBean.class) {

                    @Override
                    public void onSuccess(NetBean result) {
                        mSmallLoading.setVisibility(View.GONE);
                        int code = result.getCode();
                        // A nonzero code means the server refused the change; its message is shown
                        // and the form stays open for another try.
                        if (code != 0) {
                            ViewInject.toast(result.getMsg());
                        } else {
                            ViewInject.toast("密码修改成功");
                            mMainLoopHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, DIALOG_DELAY_TIME);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {
                        // Transport failures show a fixed retry message instead of msg, and the
                        // spinner is hidden so save can be tapped again.
                        super.onFailure(errorNo, msg);
                        ViewInject.toast("网络不给力，请重试");
                        mSmallLoading.setVisibility(View.GONE);
                    }
                });
    }
}
