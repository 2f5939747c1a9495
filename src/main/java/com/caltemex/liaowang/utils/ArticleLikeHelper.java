/*
 * Sends like and unlike requests for an item id and LikeType to a fixed endpoint, reporting the
 * results to an ArticleLikeImpl. handleArticleLike chooses add or remove, sets doingLike, calls
 * sendLikeRequestBefore, and issues the GET. The success callback fires only for accepted codes;
 * other codes and failures show a toast instead. Each onFinish calls the matching finish callback
 * and clears doingLike 1.5 seconds later on the main loop handler, so taps during and shortly
 * after a request are dropped.
 */
package com.caltemex.liaowang.utils;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.ui.activity.BaseActivity;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public class ArticleLikeHelper {
    /**
     * The value of each constant is sent as the "type" parameter.
     */
    public enum LikeType {
        COMMON_NEWS(1), SUBJECT_NEWS(2), NEWS_COMMENT(3), SUBJECT_COMMENT(4), FILE_COMMENT(5);
        private Integer value;

        LikeType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Lets callers implement only addLikeSuccessCb; every other callback defaults to doing
     * nothing.
     */
    public abstract static class ArticleLike implements ArticleLikeImpl {
        public void sendLikeRequestBefore() {

        }

        public abstract void addLikeSuccessCb(NetBean data, Integer id);

        public void addLikeFinishCb() {

        }

        public void removeLikeSuccessCb(NetBean data, Integer id) {

        }

        public void removeLikeFinishCb() {

        }

    }

    public interface ArticleLikeImpl {
        public void sendLikeRequestBefore();
        public void addLikeSuccessCb(NetBean data, Integer id);
        public void addLikeFinishCb();
        public void removeLikeSuccessCb(NetBean data, Integer id);
        public void removeLikeFinishCb();

    }

    private ArticleLikeImpl impl;
    BaseActivity context;
    /**
     * When false, a request to act on an already liked item is ignored without any callback.
     */
    private boolean allowCancel = false;
    /**
     * True from the start of a request until 1500 ms after it finishes; handleArticleLike returns
     * at once while it is set.
     */
    private boolean doingLike = false;
    /**
     * type and id are read by the request methods and by their success callbacks; doingLike keeps
     * them from changing while a request runs.
     */
    private LikeType type;
    private Integer id;

    public ArticleLikeHelper(BaseActivity mContext, ArticleLikeImpl impl, boolean allowCancel) {
        this.context = mContext;
        this.allowCancel = allowCancel;
        this.impl = impl;
    }

    public ArticleLikeHelper(BaseActivity mContext, ArticleLikeImpl impl) {
        this(mContext, impl, false);
    }

    /**
     * id and type must not be null, since the request methods unbox them. If hasLike is true and
     * allowCancel is false, nothing is sent, doingLike stays false and sendLikeRequestBefore is
     * not called.
     */
    public void handleArticleLike(boolean hasLike, Integer id, LikeType type) {
        if (doingLike) {
            return;
        }
        this.type = type;
        this.id = id;
        if (hasLike) {
            if (allowCancel) {
                doingLike = true;
                impl.sendLikeRequestBefore();
                removeArticleLike();
            }
        } else {
            doingLike = true;
            impl.sendLikeRequestBefore();
            addArticleLike();
        }
    }

    private void addArticleLike() {

        HttpParams likeParams = new HttpParams();
        // user_id is sent only for a logged-in user; imei is sent in every case.
        if (AppContext.getInstance().isLogin()) {
            likeParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        likeParams.put("action", "add");
        likeParams.put("id", id.intValue());
        likeParams.put("type", type.getValue().intValue());

        KJLoger.debug("addArticleLike type:" + type.getValue());

        likeParams.put("imei", AppContext.getInstance().getImei());
        context.getHttp()
                .get("https://api.example/v2/index.php/like", likeParams,
                        new LSHttpCallBack<NetBean>(context, NetBean.class) {
                            @Override
                            public void onSuccess(NetBean likeResp) {
                                // Adding accepts code 2008 as well as 0, while removing accepts
                                // only 0.
                                if (likeResp.getCode() == 0 || likeResp.getCode() == 2008) {
                                    impl.addLikeSuccessCb(likeResp, id);
                                } else {
                                    ViewInject.toast(likeResp.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                ViewInject.toast("点赞失败,请重试!");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                impl.addLikeFinishCb();

                                // The delay keeps the guard set for 1.5 s after completion, so a
                                // quick repeat tap is ignored.
                                context.getBaseMainLoopHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doingLike = false;
                                    }
                                }, 1500);
                            }
                        });
    }

    private void removeArticleLike() {

        HttpParams likeParams = new HttpParams();
        if (AppContext.getInstance().isLogin()) {
            likeParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        likeParams.put("action", "rm");
        likeParams.put("id", id.intValue());
        likeParams.put("type", type.getValue().intValue());
        likeParams.put("imei", AppContext.getInstance().getImei());
        context.getHttp()
                .get("https://api.example/v2/index.php/like", likeParams,
                        new LSHttpCallBack<NetBean>(context, NetBean.class) {
                            @Override
                            public void onSuccess(NetBean likeResp) {
                                if (likeResp.getCode() == 0) {
                                    impl.removeLikeSuccessCb(likeResp, id);
                                } else {
                                    ViewInject.toast(likeResp.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                ViewInject.toast("取消点赞失败,请重试!");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                impl.removeLikeFinishCb();

                                context.getBaseMainLoopHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doingLike = false;
                                    }
                                }, 1500);
                            }
                        });
    }


}
