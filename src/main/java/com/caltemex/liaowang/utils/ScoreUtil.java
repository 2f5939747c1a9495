/*
 * Drives a daily sign-in label and share rewards through a static singleton. getSignStatus builds
 * a new instance bound to an activity and a TextView, replacing any earlier instance, and asks the
 * server whether the user has signed in. Taps on that TextView and calls to the static
 * handleUserSign both use the current instance to post a sign-in. Results reach the label through
 * an inner SignCallback that sets its text and shows score toasts. shareArticleSuccess is
 * separate: it reports a share for points and never touches the instance.
 */
package com.caltemex.liaowang.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.bean.SignBean;
import com.caltemex.liaowang.interf.SignCallback;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.ui.activity.LoginActivity;
import com.caltemex.liaowang.widget.ScoreToast;

import java.lang.ref.SoftReference;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class ScoreUtil {

    /**
     * Replaced by each getSignStatus call and null until the first one, so handleUserSign does
     * nothing before then.
     */
    private static ScoreUtil INSTANCE;

    private TextView mTvUserSign;
    private SignCallback mSignCallback;
    /**
     * The SoftReference lets the activity be collected; once it is cleared, the request methods
     * and onHandleSign return without acting.
     */
    private final SoftReference<BaseActivity> mReferenceAty;

    private ScoreUtil(BaseActivity aty, TextView tvUserSign) {
        mReferenceAty = new SoftReference<BaseActivity>(aty);
        // The callback is created before mTvUserSign is assigned below, but it only reads that
        // field once a response or synthetic result arrives after construction.
        mSignCallback = new SignCallback() {
            @Override
            public void onGetStatus(SignBean signBean) {
                // Only code 0 updates the label: status 0 shows the tap-to-sign text and any other
                // status shows the signed text.
                if (signBean.getCode() == 0) {
                    if (signBean.getStatus() == 0) {
                        mTvUserSign.setText("点击签到");
                    } else {
                        mTvUserSign.setText("已签到");
                    }
                }
            }

            @Override
            public void onHandleSign(SignBean signBean) {
                if (mReferenceAty == null) {
                    return;
                }
                BaseActivity aty = mReferenceAty.get();
                if (aty == null) {
                    return;
                }
                // Code 1088 also marks the label as signed, but it toasts the server message in
                // place of the score toast.
                if (signBean.getCode() != 0 && signBean.getCode() != 1088) {
                    ViewInject.toast(aty, signBean.getMsg());
                } else {
                    if (signBean.getCode() == 0) {
                        ScoreToast.show("签到成功", signBean.getScore());
                    } else {
                        ViewInject.toast(aty, signBean.getMsg());
                    }
                    mTvUserSign.setText("已签到");
                }
            }
        };
        mTvUserSign = tvUserSign;
        // The click goes through the static entry point, so it acts on whichever instance is
        // current, which may be a later one than this.
        mTvUserSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreUtil.handleUserSign();
            }
        });
    }

    public static void getSignStatus(BaseActivity aty, TextView tvUserSign) {
        INSTANCE = new ScoreUtil(aty, tvUserSign);
        INSTANCE.innerGetSignStatus();
    }

    public static void handleUserSign() {
        if (INSTANCE != null) {
            INSTANCE.innerHandleUserSign();
        }
    }

    private void innerGetSignStatus() {
        if (mSignCallback == null) {
            return;
        }
        if (mReferenceAty == null) {
            return;
        }
        final BaseActivity aty = mReferenceAty.get();
        if (aty == null) {
            return;
        }

        // When the user is logged out, a synthetic bean with code 0 and status 0 goes straight to
        // the callback, so the label shows the tap-to-sign text without any request.
        if (!AppContext.getInstance().isLogin()) {
            SignBean signBean = new SignBean();
            signBean.setCode(0);
            signBean.setStatus(0);
            mSignCallback.onGetStatus(signBean);
            return;
        }

        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        aty.getHttp().get("https://api.news-portal.example/v2/index.php/integral/sign_status", params,
                new LSHttpCallBack<SignBean>(aty, SignBean.class) {

                    @Override
                    public void onSuccess(SignBean signBean) {
                        KJLoger.debug("sign_status:" + JsonUtil.toJson(signBean));
                        // A nonzero code toasts the message and leaves the label unchanged.
                        if (signBean.getCode() != 0) {
                            ViewInject.toast(aty, signBean.getMsg());
                            return;
                        }
                        mSignCallback.onGetStatus(signBean);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ViewInject.toast(aty, "网络无法连接,请重试!");
                    }
                });
    }

    private void innerHandleUserSign() {
        if (mSignCallback == null) {
            return;
        }
        if (mReferenceAty == null) {
            return;
        }
        final BaseActivity aty = mReferenceAty.get();
        if (aty == null) {
            return;
        }

        // A logged-out tap opens the login screen for a result with SIGN_REQUEST_CODE instead of
        // signing in.
        if (!AppContext.getInstance().isLogin()) {
            aty.showLoginActivityForResult(aty, LoginActivity.SIGN_REQUEST_CODE);
            return;
        }

        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        aty.getHttp().get("https://api.news-portal.example/v2/index.php/integral/sign", params,
                new LSHttpCallBack<SignBean>(aty, SignBean.class) {

                    @Override
                    public void onSuccess(SignBean signBean) {
                        KJLoger.debug("user_sign:" + JsonUtil.toJson(signBean));
                        // Only codes 0 and 1088 reach onHandleSign; every other code stops here
                        // with a toast.
                        if (signBean.getCode() != 0 && signBean.getCode() != 1088) {
                            ViewInject.toast(signBean.getMsg());
                            return;
                        }
                        mSignCallback.onHandleSign(signBean);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ViewInject.toast(aty, "网络无法连接,请重试!");
                    }
                });
    }

    /**
     * 分享文章签到接口
     *
     * @param context
     * @param articleId
     * @param type
     */
    public static void shareArticleSuccess(final Context context, int articleId, int type) {
        // A non-positive id or type, or a logged-out user, ends the call silently with no request.
        if (articleId <= 0 || type <= 0) {
            return;
        }
        if (!AppContext.getInstance().isLogin()) {
            return;
        }

        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        params.put("id", articleId);
        params.put("type", type);
        // context must be a BaseActivity because its HTTP client is used; any other context fails
        // the cast.
        final BaseActivity aty = (BaseActivity) context;
        aty.getHttp().get("https://api.news-portal.example/v2/index.php/integral/share", params,
                new LSHttpCallBack<SignBean>(aty, SignBean.class) {

                    @Override
                    public void onSuccess(SignBean signBean) {
                        KJLoger.debug("share article sign back:" + JsonUtil.toJson(signBean));
                        // A score of zero or less is treated like an error code: the server
                        // message is toasted and no score toast appears.
                        if (signBean.getCode() != 0 || signBean.getScore() <= 0) {
                            ViewInject.toast(context, signBean.getMsg());
                            return;
                        }
                        ScoreToast.show("分享成功", signBean.getScore());
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ViewInject.toast(context, "网络无法连接,请重试!");
                    }
                });
    }
}
