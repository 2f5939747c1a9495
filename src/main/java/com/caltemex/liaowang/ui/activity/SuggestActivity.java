/*
 * A form for sending a news tip with name, mobile, subject and content. Submit validates the
 * fields in that order, shows a wait dialog, and after a one-second delay sends them together with
 * the logged-in user id. The outcome is shown in the dialog or as a toast, and only a successful
 * submit clears the form. The mobile field is pre-filled from the logged-in user's profile
 * whenever the form is reset.
 */
package com.caltemex.liaowang.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.ScoreToast;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class SuggestActivity extends SimpleBackActivity
{

    /**
     * Milliseconds waited both before sending and before closing the dialog, so each message stays
     * readable for a second.
     */
    public static int DIALOG_DELAY_TIME = 1000;

    @BindView(id = R.id.et_suggest_realname)
    private EditText mEtRealname;

    @BindView(id = R.id.et_suggest_mobile)
    private EditText mEtMobile;

    @BindView(id = R.id.et_suggest_subject)
    private EditText mEtSubject;

    @BindView(id = R.id.et_suggest_content)
    protected EditText mEtContent;

    @BindView(id = R.id.btn_suggest_submit)
    private Button mBtnSubmit;

    @Override
    public void setRootView()
    {
        setContentView(R.layout.activity_suggest);
    }

    @Override
    public void initData()
    {
        super.initData();
    }

    @Override
    protected void customTBTitle(TextView titleText) {
        titleText.setText("爆料");
    }

    @Override
    public void initWidget()
    {
        super.initWidget();

        // Fields are reset before the listener is attached, so the form starts empty apart from
        // the pre-filled mobile.
        resetFieldsInfo();
        mBtnSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleSubmitSuggest();
            }
        });

    }

    private boolean prepareForSubmit()
    {

        // Checks stop at the first empty field, which gets the error and focus; fields before it
        // have their errors cleared, fields after it keep any old error. For example a blank
        // subject with name and mobile filled clears their errors, marks subject and returns false
        // without looking at content. A field of only spaces counts as filled, since only length
        // is checked.
        if (mEtRealname.length() == 0)
        {
            mEtRealname.setError("请输入姓名");
            mEtRealname.requestFocus();
            return false;
        }
        else
        {
            mEtRealname.setError(null);
        }

        if (mEtMobile.length() == 0)
        {
            mEtMobile.setError("请输入手机号");
            mEtMobile.requestFocus();
            return false;
        }
        else
        {
            mEtMobile.setError(null);
        }

        if (mEtSubject.length() == 0)
        {
            mEtSubject.setError("请输入主题");
            mEtSubject.requestFocus();
            return false;
        }
        else
        {
            mEtSubject.setError(null);
        }

        if (mEtContent.length() == 0)
        {
            mEtContent.setError("请输入内容");
            mEtContent.requestFocus();
            return false;
        }
        else
        {
            mEtContent.setError(null);
        }

        return true;
    }


    private void resetFieldsInfo()
    {

        mEtSubject.setText("");

        mEtContent.setText("");

        mEtRealname.setText("");

        String usermobile = AppContext.getInstance().getLoginUser().getMobile();
        // An empty mobile on the user leaves the field blank.
        if (!StringUtils.isEmpty(usermobile)) {
            mEtMobile.setText(usermobile);
        } else {
            mEtMobile.setText("");
        }

    }

    private void handleSubmitSuggest()
    {
        if (prepareForSubmit() == false)
        {
            return;
        }

        // The dialog is shown before the one-second delay and stays up until a response callback
        // hides it.
        showWaitDialog();

        mMainLoopHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                sendSubmitRequest();
            }
        }, DIALOG_DELAY_TIME);
    }

    private void sendSubmitRequest()
    {
        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        params.put("title", mEtSubject.getText().toString());
        params.put("user_name", mEtRealname.getText().toString());
        params.put("user_mobile", mEtMobile.getText().toString());
        params.put("content", mEtContent.getText().toString());
        getHttp().get("https://api.newsportal.example/v2/index.php/report/submit", params, new LSHttpCallBack<NetBean>(aty, NetBean.class)
        {

            @Override
            public void onSuccess(final NetBean result) {

                // A non-zero code hides the dialog at once and toasts the server message; the
                // fields are kept as typed.
                if (result.getCode() != 0) {
                    hideWaitDialog();
                    ViewInject.toast(result.getMsg());
                    return;
                }

                // With no score the dialog text changes to a success note; with a positive score
                // the dialog keeps its text and a score toast follows after the delay.
                if (result.getScore() <= 0) {
                    setWaitDialogMessage("爆料成功");
                }

                mMainLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Runs one second later: clears the form, closes the dialog and, for
                        // example with a score of 5, passes 5 to ScoreToast.
                        resetFieldsInfo();
                        hideWaitDialog();
                        if (result.getScore() > 0) {

                            ScoreToast.show("提交爆料", result.getScore());
                        }

                    }
                }, DIALOG_DELAY_TIME);
            }



            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                super.onFailure(errorNo, strMsg);
                // The error text replaces the dialog message and the dialog closes after a second;
                // the form is left filled.
                setWaitDialogMessage(strMsg);
                mMainLoopHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideWaitDialog();
                    }
                }, DIALOG_DELAY_TIME);
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }

        });

    }


}
