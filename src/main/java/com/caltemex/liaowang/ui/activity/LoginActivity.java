/*
 * Handles user login: the user name and password are checked for being non-empty, posted to the
 * login endpoint, and on success saved through AppContext before the screen closes. Intent extras
 * read in onCreate decide what happens after a successful login. An "ACTIVITY" callback opens the
 * named class, and a "FUNCTION" callback with a nonzero code returns RESULT_OK to the caller.
 * Registering through RegisterActivity with RESULT_OK is treated like a login and takes the same
 * callback-then-finish path.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.User;
import com.caltemex.liaowang.utils.LSHttpCallBack;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class LoginActivity extends SimpleBackActivity {

    /**
     * Request codes shared with other screens; MainActivity checks SIGN_REQUEST_CODE in its own
     * onActivityResult, while this class only acts on REGISTER_REQUEST_CODE.
     */
    public static final int REGISTER_REQUEST_CODE = 1;
    public static final int LOSE_PASSWORD_REQUEST_CODE = 2;
    public static final int FAVORITE_REQUEST_CODE = 3;
    public static final int LOTTERYDRAW_REQUEST_CODE = 4;
    public static final int SIGN_REQUEST_CODE = 5;
    public static final int WEBVIEW_LOGIN_REQUEST_CODE = 6;
    public static final int LIKE_REQUEST_CODE = 7;

    private String mCallbackName;
    private String mCallbackParam;
    private String mCallbackType;
    private Bundle mBundle;

    public static String CALLBACK_TYPE_KEY = "callbackType";
    public static String CALLBACK_NAME_KEY = "callbackName";
    public static String CALLBACK_CODE_KEY = "callbackCode";
    public static String CALLBACK_PARAM_KEY = "callbackParam";

    @BindView(id = R.id.et_username_login)
    EditText mEtUserName;

    @BindView(id = R.id.et_password_login)
    EditText mEtPassword;

    @BindView(click = true, id = R.id.btn_login)
    Button mBtnLogin;

    @BindView(click = true, id = R.id.btn_register_save)
    Button mBtnRegister;

    @BindView(click = true, id = R.id.tv_login_findpass)
    TextView mTvFindPass;

    @BindView(id = R.id.pb_small_loading)
    ProgressBar mSmallLoading;

    private String mUserName;
    private String mPassword;

    /**
     * Stays 0 unless the launching intent supplies a code, and 0 disables the "FUNCTION" callback
     * in loginSuccessCallBack.
     */
    private int mCallbackCode = 0;

    /**
     * Milliseconds between the success toast and closing the screen; it is a mutable static, so
     * changing it affects every later login.
     */
    public static int DIALOG_DELAY_TIME = 500;// 对话框显示间隔时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry an extras bundle; getInt returns 0 when the code key is
        // absent and getString returns null for missing names or types.
        Bundle extras = getIntent().getExtras();

        mCallbackType = extras.getString(CALLBACK_TYPE_KEY);
        mCallbackName = extras.getString(CALLBACK_NAME_KEY);
        mCallbackCode = extras.getInt(CALLBACK_CODE_KEY);
        mCallbackParam = extras.getString(CALLBACK_PARAM_KEY);
        mBundle = extras.getBundle("bundle");
        KJLoger.debug("callbackName:" + mCallbackName);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void customTBTitle(TextView textView) {
        textView.setText("用户登录");
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void widgetClick(View v) {
        // Clicks reach here because the login, register and find-password views are bound with
        // click = true.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_login:
                handleLogin();
                break;
            case R.id.btn_register_save:
                Intent intent = new Intent();
                intent.setClass(aty, RegisterActivity.class);
                // Started for a result so that onActivityResult can finish the login when
                // registration returns RESULT_OK.
                startActivityForResult(intent, REGISTER_REQUEST_CODE);
                break;
            case R.id.tv_login_findpass:
                showActivity(aty, FindPassActivity.class);
                break;
        }
    }

    /**
     * 判断用户名/密码不为空
     */
    private boolean prepareForLogin() {

        // The user name is checked first, so at most one field shows an error at a time; a field
        // holding only spaces counts as filled.
        if (mEtUserName.length() == 0) {
            mEtUserName.setError("请输入邮箱/用户名");
            mEtUserName.requestFocus();
            return false;
        }

        if (mEtPassword.length() == 0) {
            mEtPassword.setError("请输入密码");
            mEtPassword.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 用户登录
     */
    private void handleLogin() {
        if (!prepareForLogin()) {
            return;
        }
        requestLogin();
    }

    /**
     * 请求登录
     */
    private void requestLogin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if ((imm != null) && imm.isActive()) {
            // Hides the keyboard from the focused view before the request so the loading spinner
            // and toasts are visible.
            imm.hideSoftInputFromWindow(
                    aty.getCurrentFocus().getWindowToken(), 0);
        }
        mSmallLoading.setVisibility(View.VISIBLE);

        mUserName = mEtUserName.getText().toString();
        mPassword = mEtPassword.getText().toString();

        HttpParams httpParams = new HttpParams();
        httpParams.put("user_name", mUserName);
        httpParams.put("password", mPassword);
        String url = "https://api.newsapp.example/v2/index.php/user/login";
        // The response is parsed into a User; both the success and failure paths hide the spinner
        // again.
        getHttp().post(url, httpParams, new LSHttpCallBack<User>(aty, User.class) {

            @Override
            public void onSuccess(User user) {
                mSmallLoading.setVisibility(View.GONE);
                // A nonzero code means the server rejected the login; its message is shown and the
                // screen stays open for another try.
                if (user.getCode() != 0) {
                    ViewInject.toast(user.getMsg());
                    return;
                }
                // 用户登录成功保存首选项
                AppContext.getInstance().saveLoginUser(user.getInfo());

                ViewInject.toast("登录成功");
                // Delaying by DIALOG_DELAY_TIME lets the toast show before finish; the callback
                // runs first so that any setResult is in place when the screen closes.
                mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginSuccessCallBack();
                        finish();
                    }
                }, DIALOG_DELAY_TIME);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mSmallLoading.setVisibility(View.GONE);
                ViewInject.toast("网络不给力，请重试");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as leaving registration with Back, keeps the user on this
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        KJLoger.debug("resultCode:" + resultCode + "requestCode:" + requestCode);
        switch (requestCode) {
            case REGISTER_REQUEST_CODE:
                loginSuccessCallBack();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登录成功回调
     */
    private void loginSuccessCallBack() {
        // For example, type "ACTIVITY" with a class name opens that class, passing the stored
        // bundle when one was given, while type "FUNCTION" with code 6 only sets RESULT_OK.
        if ("ACTIVITY".equals(mCallbackType) && !StringUtils.isEmpty(mCallbackName)) {
            try {
                // MemberActivity is never opened by name here, so a callback naming it just ends
                // with this screen closing.
                if (!mCallbackName.equals("com.caltemex.liaowang.ui.activity.MemberActivity")) {
                    if (mBundle != null) {
                        showActivity(aty, Class.forName(mCallbackName), mBundle);
                    } else {
                        showActivity(aty, Class.forName(mCallbackName));
                    }

                }
            } catch (ClassNotFoundException e) {
                // An unknown class name is only logged; the caller still finishes this screen
                // afterward.
                e.printStackTrace();
            }
        } else if ("FUNCTION".equals(mCallbackType) && mCallbackCode != 0) {
            setResult(RESULT_OK);
        }
    }

}
