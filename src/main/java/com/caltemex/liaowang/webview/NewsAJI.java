/*
 * Connects the article page's JavaScript to the native news screen. Each public static method
 * takes the calling WebView and reaches its host by casting the WebView's context, mostly to
 * NewsActivity, so these methods expect to run inside that activity. Network methods get the
 * activity's LSHttpV2 through getHttp and build HttpParams from the id, the getImei value and,
 * when logged in, the user id. They answer through a success/error JsCallback pair: success
 * receives a parsed bean or list, and error receives a NetBean carrying a code and message. The
 * remaining methods pass UI, sharing, like, shake, upload and login actions to the activity or its
 * helpers, or return user and device details as strings.
 */
package com.caltemex.liaowang.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.LSHttpV2;
import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.NewsRelevantList;
import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.bean.Signup;
import com.caltemex.liaowang.bean.UserSignup;
import com.caltemex.liaowang.bean.Vote;
import com.caltemex.liaowang.bean.Vote2;
import com.caltemex.liaowang.ui.activity.BaseActivity;
import com.caltemex.liaowang.ui.activity.ImagePreviewActivity;
import com.caltemex.liaowang.ui.activity.NewsActivity;
import com.caltemex.liaowang.ui.activity.U2PlayerActivity;
import com.caltemex.liaowang.utils.ArticleLikeHelper;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.ScoreToast;
import com.caltemex.liaowang.wxapi.ShareHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class NewsAJI extends HostJsScope {
    /**
     * Returns the activity's HTTP client, or null when there is no WebView, the activity is
     * finishing, or it does not support the HTTP component. Callers that get null return at once
     * and call neither callback, so the page gets no answer in those cases. The cast requires the
     * WebView's context to be a NewsActivity.
     */
    private static LSHttpV2 getHttp(WebView webView) {
        if (webView == null) {
            return null;
        }
        NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        if (null != mNewsActivity && !mNewsActivity.isFinishing() && mNewsActivity.isSupportHttpComponent()) {
            return mNewsActivity.getHttp();
        } else {
            return null;
        }
    }

    /**
     * 关闭当前页面
     */
    public static void close(WebView webView) {
        ((NewsActivity) webView.getContext()).finish();
    }

    /**
     * 添加等待遮罩
     */
    public static void showLoadingMask(WebView webView) {
        ((NewsActivity) webView.getContext()).getLoadingLayout().setErrorType(EmptyLayout.NETWORK_LOADING);
    }

    /**
     * 添加等待遮罩
     */
    public static void showLoadingMask(WebView webView, String cover) {
        ((NewsActivity) webView.getContext()).getLoadingLayout().setErrorType(EmptyLayout.NETWORK_LOADING, cover);
    }

    /**
     * 删除等待遮罩
     */
    public static void hideLoadingMask(WebView webView) {
        ((NewsActivity) webView.getContext()).getLoadingLayout().setErrorType(EmptyLayout.HIDE_LAYOUT);
    }

    /**
     * 显示暂无数据图层
     */
    public static void showNoDataError(WebView webView) {
        ((NewsActivity) webView.getContext()).getLoadingLayout().setErrorType(EmptyLayout.NODATA);
    }

    /**
     * 显示提示
     */
    public static void showToast(WebView webView, String msg) {
        // The toast uses the WebView's context, so it appears over the hosting activity.
        ViewInject.toast(webView.getContext(), msg);
    }

    /**
     * 显示积分提示
     */
    public static void showScoreToast(WebView webView, String msg, int score) {
        // The WebView argument is not used here; ScoreToast.show receives only the message and the
        // score.
        ScoreToast.show(msg, score);
    }

    /**
     * Both branches pass the same bean from the activity. Only isLoadedArticle decides whether the
     * page gets it through success or through error, so the page must treat the error payload as
     * possibly partial.
     */
    public static void getArticleContent(WebView webView, JsCallback success, JsCallback error) {
        NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        if (mNewsActivity.isLoadedArticle()) {
            success.apply(mNewsActivity.getBean());
        } else {
            error.apply(mNewsActivity.getBean());
        }
    }

    /**
     * Loads up to num reviews for the current article and passes them to success as a list.
     */
    public static void getComment(WebView webView, int num, final JsCallback success, final JsCallback error) {
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        // user_id is added only for a logged-in user, so anonymous requests carry just the id,
        // num, type and imei values.
        if (AppContext.getInstance().isLogin())
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        // The article id and type come from the hosting activity, not from the page, so reviews
        // always match the article currently shown.
        requestParams.put("id", mNewsActivity.getNewsId());
        requestParams.put("num", num);
        requestParams.put("type", mNewsActivity.getNewsType());
        requestParams.put("imei", AppContext.getInstance().getImei());

        String url = "https://api.newsportal.example/v2/index.php/review/get_reviews";
        // LSHttpCallBack is typed to NewsReviewList, so onSuccess receives the parsed response
        // object rather than the raw string.
        http.get(url, requestParams, new LSHttpCallBack<NewsReviewList>(mNewsActivity, NewsReviewList.class) {
            @Override
            public void onSuccess(NewsReviewList t) {
                // A nonzero code means the server rejected the request. Its code and message are
                // copied into a NetBean for the error callback, and no list is delivered.
                if (t.getCode() != 0) {
                    NetBean netBean = new NetBean();
                    netBean.setCode(t.getCode());
                    netBean.setMsg(t.getMsg());
                    if (null != error) {
                        error.apply(netBean);
                    }
                    return;
                }

                List<NewsReviewList.NewsReviewBean> newsReviewList = t.getList();
                // A missing list is replaced by an empty one, so success receives an empty array
                // rather than null when there are no reviews.
                if (newsReviewList == null)
                    newsReviewList = new ArrayList<NewsReviewList.NewsReviewBean>();
                if (null != success) {
                    success.apply(newsReviewList);
                }
            }

            // On transport failure the library's error number and message go to the page unchanged
            // in a NetBean.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg(strMsg);
                error.apply(netBean);
            }
        });
    }

    /**
     * Loads up to num related articles for the current article id, following the same code-check
     * and empty-list rules as getComment. Unlike getComment, it sends neither type nor imei.
     */
    public static void getRelevant(WebView webView, int num, final JsCallback success, final JsCallback error) {
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        if (AppContext.getInstance().isLogin())
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        requestParams.put("id", mNewsActivity.getNewsId());
        requestParams.put("num", num);

        String url = "https://api.newsportal.example/v2/index.php/relevant/get_news_relevants";
        http.get(url, requestParams, new LSHttpCallBack<NewsRelevantList>(mNewsActivity, NewsRelevantList.class) {
            @Override
            public void onSuccess(NewsRelevantList t) {
                // Unlike getComment, this path calls error and success without a null check, so
                // both callbacks must be supplied.
                if (t.getCode() != 0) {
                    NetBean netBean = new NetBean();
                    netBean.setCode(t.getCode());
                    netBean.setMsg(t.getMsg());
                    error.apply(netBean);
                    return;
                }

                List<NewsRelevantList.NewsRelevantBean> newsRelevantList = t.getList();
                if (newsRelevantList == null)
                    newsRelevantList = new ArrayList<NewsRelevantList.NewsRelevantBean>();
                success.apply(newsRelevantList);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg(strMsg);
                error.apply(netBean);
            }
        });
    }

    /**
     * Returns the logged-in user's id, or an empty string when the id is empty.
     */
    public static String getUserID(WebView webView) {
        String id = AppContext.getInstance().getLoginUid();
        if (StringUtils.isEmpty(id)) {
            return "";
        }
        return id;
    }

    /**
     * Login state is checked first, so a user object left over after logout is not read, and "" is
     * returned instead.
     */
    public static String getUserNickName(WebView webView) {
        if (AppContext.getInstance().isLogin()) {
            LoginUser loginUser = AppContext.getInstance().getLoginUser();
            return loginUser.getNick_name();
        } else {
            return "";
        }
    }

    /**
     * Checks whether the login user object is null rather than checking isLogin. An empty head
     * image also yields "".
     */
    public static String getUserPhotoUrl(WebView webView) {
        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        if (loginUser != null) {
            String photo = loginUser.getHead_img();
            if (StringUtils.isEmpty(photo))
                return "";
            return loginUser.getHead_img();
        } else {
            return "";
        }
    }

    public static String getDeviceID(WebView webView) {
        return AppContext.getInstance().getImei();
    }

    /**
     * The numeric app version is converted to a string and logged at debug level before being
     * returned.
     */
    public static String getVersion(WebView webView) {
        String version = String.valueOf(AppContext.getInstance().getAppVersion());
        KJLoger.debug("version:" + version);
        return version;
    }

    /**
     * 获取问卷
     */
    public static void getVote(WebView webView, int voteId, final JsCallback success, final JsCallback error) {
        // Fetches vote number voteId. The raw response string is handed to parseVote, which
        // decides between success and error.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", voteId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/vote";
        http.get(url, requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseVote(t, success, error);
            }

            // Transport failures report the library's error number together with a fixed message,
            // not the library's own message.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("无法获取投票信息!");
                error.apply(netBean);
            }
        });
    }

    /**
     * 提交选择(单选)
     */
    public static void submitVote(WebView webView, int voteId, String selectId, final JsCallback success, final JsCallback error) {
        // Wraps the single choice in a one-element JSONArray and uses the multi-choice overload,
        // so both overloads build the same request.
        JSONArray selectIds = new JSONArray();
        selectIds.put(selectId);
        submitVote(webView, voteId, selectIds, success, error);
    }

    /**
     * 提交选择(多选)
     */
    public static void submitVote(WebView webView, int voteId, JSONArray selectIds, final JsCallback success, final JsCallback error) {
        // Posts the chosen option ids for vote voteId. The selections go out under the single key
        // option_id, built by JSONArray2HttpParamsV2.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", voteId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/vote/comment" + requestParams.getUrlParams();
        // The id, imei and user_id values are built first, and option_id is then added to that
        // same HttpParams object as the form body.
        http.post("https://api.newsportal.example/v2/index.php/vote/comment", JSONArray2HttpParamsV2("option_id", selectIds, requestParams), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseVote(t, success, error);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("网络不给力,请重试!");
                error.apply(netBean);
            }
        });
    }

    /**
     * Shared result handler for getVote and submitVote. An empty body becomes code -1001.
     * Otherwise the body is parsed into Vote, a nonzero code is forwarded to error with the
     * server's message, and code 0 passes the whole Vote to success.
     */
    private static void parseVote(String t, JsCallback success, JsCallback error) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(t)) {
            KJLoger.debug("返回空数据");
            NetBean net = new NetBean();
            net.setCode(-1001);
            net.setMsg("数据为空");
            error.apply(net);
            return;
        }

        // The body is parsed only after the empty check, so toBean never sees an empty string on
        // this path.
        Vote vote = JsonUtil.toBean(Vote.class, t);
        if (vote.getCode() != 0) {
            NetBean net = new NetBean();
            net.setCode(vote.getCode());
            net.setMsg(vote.getMsg());
            error.apply(net);
            return;
        }
        success.apply(vote);
    }

    /**
     * 获取问卷
     */
    public static void getVote2(WebView webView, int voteId, final JsCallback success, final JsCallback error) {
        // Same request flow as getVote, but uses the vote2 endpoint and hands the response to
        // parseVote2.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", voteId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/vote2";
        http.get(url, requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseVote2(t, success, error);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("无法获取投票信息!");
                error.apply(netBean);
            }
        });
    }

    /**
     * 提交选择(单选)
     */
    public static void submitVote2(WebView webView, int voteId, String selectId, final JsCallback success, final JsCallback error) {
        // Single-choice form of submitVote2. It wraps the id in a one-element array and delegates.
        JSONArray selectIds = new JSONArray();
        selectIds.put(selectId);
        submitVote2(webView, voteId, selectIds, success, error);
    }

    /**
     * 提交选择(多选)
     */
    public static void submitVote2(WebView webView, int voteId, JSONArray selectIds, final JsCallback success, final JsCallback error) {
        // Mirrors the multi-choice submitVote, posting option_id to the vote2 comment endpoint.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", voteId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/vote2/comment" + requestParams.getUrlParams();
        http.post("https://api.newsportal.example/v2/index.php/vote2/comment", JSONArray2HttpParamsV2("option_id", selectIds, requestParams), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseVote2(t, success, error);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("网络不给力,请重试!");
                error.apply(netBean);
            }
        });
    }

    /**
     * Same empty / nonzero-code / success rules as parseVote, but the body is parsed into Vote2.
     */
    private static void parseVote2(String t, JsCallback success, JsCallback error) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(t)) {
            KJLoger.debug("返回空数据");
            NetBean net = new NetBean();
            net.setCode(-1001);
            net.setMsg("数据为空");
            error.apply(net);
            return;
        }

        Vote2 vote2 = JsonUtil.toBean(Vote2.class, t);
        if (vote2.getCode() != 0) {
            NetBean net = new NetBean();
            net.setCode(vote2.getCode());
            net.setMsg(vote2.getMsg());
            error.apply(net);
            return;
        }
        success.apply(vote2);
    }


    /**
     * Result handler for getSignup and submitSignup. It follows the parseVote rules with code
     * -1001 for an empty body and parses into Signup.
     */
    private static void parseSignup(String t, JsCallback success, JsCallback error) {
        if (org.kymjs.kjframe.utils.StringUtils.isEmpty(t)) {
            KJLoger.debug("返回空数据");
            NetBean net = new NetBean();
            net.setCode(-1001);
            net.setMsg("数据不存在");
            error.apply(net);
            return;
        }

        Signup signup = JsonUtil.toBean(Signup.class, t);
        if (signup.getCode() != 0) {
            NetBean net = new NetBean();
            net.setCode(signup.getCode());
            net.setMsg(signup.getMsg());
            error.apply(net);
            return;
        }
        success.apply(signup);
    }

    /**
     * 获取报名信息
     */
    public static void getSignup(WebView webView, int newsId, final JsCallback success, final JsCallback error) {
        // Fetches sign-up details for article newsId, passing the raw response to parseSignup.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", newsId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/signup";
        http.get(url, requestParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseSignup(t, success, error);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("无法获取报名信息,请重试!");
                error.apply(netBean);
            }
        });
    }

    /**
     * Copies every key of jsonObject into requestParams as a string and returns the same
     * HttpParams object, creating one if null is passed. A null object leaves the params
     * unchanged.
     */
    private static HttpParams JSONObject2HttpParams(JSONObject jsonObject, HttpParams requestParams) {
        if (requestParams == null)
            requestParams = new HttpParams();
        if (jsonObject != null) {
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                try {
                    // getString converts non-string values to text, so a number 5 is sent as "5".
                    // A key whose value cannot be read is logged and skipped, and the remaining
                    // keys are still copied.
                    String value = jsonObject.getString(key);
                    requestParams.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return requestParams;
    }


    /**
     * Turns an array into form fields. An empty or null array adds nothing, one element is sent as
     * name=value, and several become indexed keys: name "opt" with ["a","b"] gives opt[0]=a and
     * opt[1]=b.
     */
    private static HttpParams JSONArray2HttpParams(String name, JSONArray jsonArray, HttpParams requestParams) {
        if (requestParams == null)
            requestParams = new HttpParams();
        if (jsonArray == null || jsonArray.length() == 0) {
            return requestParams;
        }

        if (jsonArray.length() == 1) {
            try {
                requestParams.put(name, jsonArray.getString(0));
            } catch (Exception ignored) {
            }
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String value = jsonArray.getString(i);
                    requestParams.put(name + "[" + i + "]", value);
                } catch (Exception ignored) {
                }
            }
        }
        return requestParams;
    }

    /**
     * Like JSONArray2HttpParams, but several values go into one comma-joined field. For name
     * option_id and ["3","5","7"], the result is option_id=3,5,7. A single element is sent as is,
     * with no comma.
     */
    private static HttpParams JSONArray2HttpParamsV2(String name, JSONArray jsonArray, HttpParams requestParams) {
        if (requestParams == null)
            requestParams = new HttpParams();
        if (jsonArray == null || jsonArray.length() == 0) {
            return requestParams;
        }

        if (jsonArray.length() == 1) {
            try {
                requestParams.put(name, jsonArray.getString(0));
            } catch (Exception ignored) {
            }
        } else {
            // 多个值以逗号拼接后放在同一个参数中
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String value = jsonArray.getString(i);
                    buffer.append(value);
                    // The comma is added after every element except the last, so the joined string
                    // has no trailing separator.
                    if (i != jsonArray.length() - 1) {
                        buffer.append(",");
                    }
                } catch (Exception ignored) {
                }
                // Each pass stores the text joined so far under the same key. After the last pass,
                // the key holds the full list.
                requestParams.put(name, buffer.toString());
            }

        }
        return requestParams;
    }


    /**
     * 提交报名
     */
    public static void submitSignup(WebView webView, int newsId, JSONObject jsonObject, final JsCallback success, final JsCallback error) {
        // Posts a sign-up form for article newsId. Each key of jsonObject becomes a form field
        // next to id, imei and user_id, and the reply is checked by parseSignup.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }

        HttpParams requestParams = new HttpParams();
        requestParams.put("id", newsId);
        requestParams.put("imei", AppContext.getInstance().getImei());
        if (AppContext.getInstance().isLogin()) {
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());
        }

        String url = "https://api.newsportal.example/v2/index.php/signup/comment";
        // The page's fields are merged into the HttpParams that already holds id, imei and
        // user_id, so all of them travel in one POST body.
        http.post(url, JSONObject2HttpParams(jsonObject, requestParams), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                parseSignup(t, success, error);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg("网络不给力,请重试!");
                error.apply(netBean);
            }
        });
    }

    /**
     * 获取抽奖信息
     */
    public static void getLotteryDrawInfo(WebView webView, int newsId, final JsCallback success, final JsCallback error) {
        // The lottery request and its callbacks are handled entirely by the activity.
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        mNewsActivity.getLotteryDrawInfo(newsId, success, error);
    }

    /**
     * 获取抽奖结果
     */
    public static void getLotteryDrawResult(WebView webView, int newsId, final JsCallback success, final JsCallback error) {
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        mNewsActivity.getLotteryDrawResult(newsId, success, error);
    }

    /**
     * 设置Toolbar右上角收藏按钮
     */
    public static void setFavorite(WebView webView, boolean isCollected, JsCallback favJsCallback) {
        // The callback receives whatever handleFavorite returns. The isCollected argument from the
        // page is not passed on.
        NewsActivity activity = (NewsActivity) webView.getContext();
        favJsCallback.apply(activity.handleFavorite());
    }

    /**
     * 设置全屏模式
     */
    public static void setFullScreen(WebView webView, int full) {
        ((NewsActivity) webView.getContext()).setFullScreen(full);
    }

    /**
     * Casts to BaseActivity rather than NewsActivity, so this call also works from any
     * BaseActivity host.
     */
    public static void openNewsWindow(WebView webView, int id, int newsType, int subjectId, int linkType, String linkUrl) {
        Context context = webView.getContext();
        ((BaseActivity) context).showMainNewsActivity(context, id, newsType, subjectId, linkType, linkUrl);
    }

    public static void openLink(WebView webView, String url) {
        BaseActivity activity = (BaseActivity) webView.getContext();
        // Opens url in the in-app browser with null as the first argument.
        activity.showBrowserActivity(null, url);
    }

    public static void openComment(WebView webView) {
        NewsActivity activity = (NewsActivity) webView.getContext();
        // The comment screen is opened for the article the activity is showing, using its id and
        // type.
        activity.showNewsCommentActivity(activity, activity.getNewsId(), activity.getNewsType());
    }


    /**
     * Copies the page's URL array into a String[] and opens the image preview at position index.
     * An entry that cannot be read is logged and left out of the array.
     */
    public static void openImages(WebView webView, JSONArray array, int index) {
        List<String> mList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                mList.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String[] arrayStr = mList.toArray(new String[mList.size()]);
        ImagePreviewActivity.showImagePrivew(webView.getContext(), index, arrayStr);
    }

    public static void openShake(WebView webView, int shakeId) {
        NewsActivity activity = (NewsActivity) webView.getContext();
        // The red-packet screen gets shakeId plus the current article's title, share URL, cover
        // image, id and type.
        activity.showRedPacketActivity(activity, shakeId, activity.getArticleTitle(),
                activity.getArticleShareUrl(), activity.getArticleCoverImg(), activity.getNewsId(),
                activity.getNewsType());
    }

    public static void openShare(WebView webView) {
        final NewsActivity activity = (NewsActivity) webView.getContext();
        String shareTitle = activity.getArticleTitle();
        // Common articles use a path ending in id.html. Any other type adds the type after a dash:
        // id 123 with type 2 gives 123-2.html.
        String shareUrl = (activity.getNewsType() == AppConfig.COMMON_NEWS_TYPE) ?
                "http://m.newsportal.example/news/"
                        + activity.getNewsId()
                        + ".html"
                : "http://m.newsportal.example/news/"
                + activity.getNewsId() + "-" + activity.getNewsType()
                + ".html";
        // If the article has no cover image, a fixed default share image URL is used.
        String shareImage = !StringUtils.isEmpty(activity.getArticleCoverImg()) ? activity.getArticleCoverImg()
                : "http://static.newsportal.example/img/wx_share.png";
        int type = activity.getNewsType();
        int newsId = activity.getNewsId();
        ShareHelper.showShareDialog(activity, shareTitle, shareUrl, shareImage, newsId, type);
    }

    /**
     * 开始监听摇一摇
     */
    public static void startShakeListen(WebView webView, JsCallback jsCallback) {
        // The page's callback is handed to the activity, which owns the shake listener until
        // stopShakeListen unregisters it.
        NewsActivity activity = (NewsActivity) webView.getContext();
        activity.registerShakeListen(jsCallback);
    }


    /**
     * 停止监听摇一摇
     */
    public static void stopShakeListen(WebView webView) {
        NewsActivity activity = (NewsActivity) webView.getContext();
        activity.unRegisterShakeListen();
    }

    /**
     * 打开3D视频播放器
     */
    public static void open3DPlayer(WebView webView, String url) {
        Context context = webView.getContext();
        // The video address travels to the player screen as the "video_url" extra.
        Intent intent = new Intent(context, U2PlayerActivity.class);
        intent.putExtra("video_url", url);
        BaseActivity activity = (BaseActivity) context;
        activity.showActivity(activity, intent);
    }

    /**
     * 文章点赞 or 取消点赞
     */
    public static void articleLike(WebView webView, int hasLike, JsCallback addLikeJsCallback, JsCallback removeLikeJsCallback) {
        // getHttp is used only as a gate here. If the activity is finishing or lacks the HTTP
        // component, nothing happens and neither callback is stored.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        if (null != mNewsActivity && !mNewsActivity.isFinishing() && null != mNewsActivity.mArticleLikeHelper) {
            // Both page callbacks are stored on the activity before the helper is called. The
            // helper call itself receives no callback.
            mNewsActivity.setAddLikeJsCallback(addLikeJsCallback);
            mNewsActivity.setRemoveLikeJsCallback(removeLikeJsCallback);
            // hasLike is compared with 1, so 1 becomes true and any other number false. The like
            // type is COMMON_NEWS for common articles and SUBJECT_NEWS otherwise.
            mNewsActivity.mArticleLikeHelper.handleArticleLike(hasLike == 1, mNewsActivity.getNewsId(),
                    (mNewsActivity.getNewsType() == AppConfig.COMMON_NEWS_TYPE) ?
                            ArticleLikeHelper.LikeType.COMMON_NEWS :
                            ArticleLikeHelper.LikeType.SUBJECT_NEWS);
        }
    }


    public static void updateCommentEvent(WebView webView) {

    }


    /**
     * 点赞  or 取消点赞 comment  添加/取消点赞 comment_id
     */
    public static void commentLike(WebView webView, int commentId, JsCallback jsCallback) {
        // Goes through the same getHttp gate and activity checks as articleLike, but uses the
        // comment like helper and a single callback.
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        if (null != mNewsActivity && !mNewsActivity.isFinishing() && null != mNewsActivity.mCommentLikeHelper) {
            mNewsActivity.setmCommentLikeJCallback(jsCallback);
            // The helper receives false as its first argument and commentId as the target. The
            // type is NEWS_COMMENT for common articles and SUBJECT_COMMENT otherwise.
            mNewsActivity.mCommentLikeHelper.handleArticleLike(false, commentId,
                    (mNewsActivity.getNewsType() == AppConfig.COMMON_NEWS_TYPE) ?
                            ArticleLikeHelper.LikeType.NEWS_COMMENT :
                            ArticleLikeHelper.LikeType.SUBJECT_COMMENT);
        }
    }

    /**
     * 分享到微信好友
     */
    public static void shareNewsToWechat(WebView webView, JsCallback jsCallback) {
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        // Uses the same URL rule as openShare: id.html for common articles, otherwise
        // id-type.html.
        String shareUrl = (mNewsActivity.getNewsType() == AppConfig.COMMON_NEWS_TYPE) ?
                "http://m.newsportal.example/news/"
                        + mNewsActivity.getNewsId()
                        + ".html"
                : "http://m.newsportal.example/news/"
                + mNewsActivity.getNewsId() + "-" + mNewsActivity.getNewsType()
                + ".html";
        // This fallback image differs from the one openShare uses when the article has no cover.
        String shareImage = !StringUtils.isEmpty(mNewsActivity.getArticleCoverImg()) ? mNewsActivity.getArticleCoverImg()
                : "http://static.newsportal.example/wap/icon.png";
        String shareTitle = mNewsActivity.getArticleTitle();
        String shareContent = mNewsActivity.getArticleTitle();
        // The article title serves as both title and content. The literal string selects the share
        // target inside ShareHelper, which also receives the page's callback.
        ShareHelper.webViewShare(mNewsActivity,
                "Wechat",
                shareTitle,
                shareContent,
                shareImage,
                shareUrl,
                jsCallback);
    }

    /**
     * 分享到微信朋友圈
     */
    public static void shareNewsToWechatMoments(WebView webView, JsCallback jsCallback) {
        // Identical to shareNewsToWechat except for the target string passed to ShareHelper.
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        String shareUrl = (mNewsActivity.getNewsType() == AppConfig.COMMON_NEWS_TYPE) ?
                "http://m.newsportal.example/news/"
                        + mNewsActivity.getNewsId()
                        + ".html"
                : "http://m.newsportal.example/news/"
                + mNewsActivity.getNewsId() + "-" + mNewsActivity.getNewsType()
                + ".html";
        String shareImage = !StringUtils.isEmpty(mNewsActivity.getArticleCoverImg()) ? mNewsActivity.getArticleCoverImg()
                : "http://static.newsportal.example/wap/icon.png";
        String shareTitle = mNewsActivity.getArticleTitle();
        String shareContent = mNewsActivity.getArticleTitle();
        ShareHelper.webViewShare(mNewsActivity,
                "WechatMoments",
                shareTitle,
                shareContent,
                shareImage,
                shareUrl,
                jsCallback);
    }

    public static void openShareWith(WebView webView, String shareTitle, String shareContent,
                                     String shareImage, String shareUrl) {
        // Uses the five-string showShareDialog form with page-supplied values, unlike openShare,
        // which passes the article id and type. An empty image is replaced by the default icon
        // URL.
        ShareHelper.showShareDialog((NewsActivity) webView.getContext(), shareTitle, shareContent,
                StringUtils.isEmpty(shareImage) ? "http://static.newsportal.example/wap/icon.png" : shareImage, shareUrl);
    }

    /**
     * Asks for the current user's sign-up record for article newsId. Only id and, when logged in,
     * user_id are sent.
     */
    public static void getSignupWithUser(WebView webView, int newsId, final JsCallback success, final JsCallback error) {
        LSHttpV2 http = getHttp(webView);
        if (http == null) {
            return;
        }
        final NewsActivity mNewsActivity = (NewsActivity) webView.getContext();
        HttpParams requestParams = new HttpParams();
        requestParams.put("id", newsId);
        if (AppContext.getInstance().isLogin())
            requestParams.put("user_id", AppContext.getInstance().getLoginUid());

        String url = "https://api.newsportal.example/v2/index.php/signup/user_signup";
        http.get(url, requestParams, new LSHttpCallBack<UserSignup>(mNewsActivity, UserSignup.class) {
            @Override
            public void onSuccess(UserSignup t) {
                // A nonzero code goes to error, and code 0 passes the whole UserSignup bean to
                // success. Both calls are skipped when their callback is null.
                if (t.getCode() != 0) {
                    NetBean netBean = new NetBean();
                    netBean.setCode(t.getCode());
                    netBean.setMsg(t.getMsg());
                    if (null != error) {
                        error.apply(netBean);
                    }
                    return;
                }
                if (null != success) {
                    success.apply(t);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                NetBean netBean = new NetBean();
                netBean.setCode(errorNo);
                netBean.setMsg(strMsg);
                error.apply(netBean);
            }
        });
    }

    /**
     * The upload type, custom size limit and page callback are passed unchanged to the activity's
     * upload flow.
     */
    public static void uploadImage(WebView webView, int uploadType, int customeMaxSize, JsCallback uploadJsCallback) {
        NewsActivity activity = (NewsActivity) webView.getContext();
        activity.jsUploadImage(uploadType, customeMaxSize, uploadJsCallback);
    }

    public static void openLinkAndCloseCurWindow(WebView webView, String link) {
        BaseActivity activity = (BaseActivity) webView.getContext();
        // The browser is started from this activity before it finishes. The isFinishing check
        // avoids a second finish call when the activity is already closing.
        activity.showBrowserActivity(null, link);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void login(WebView webView, JsCallback jsLoginCallback) {
        NewsActivity activity = (NewsActivity) webView.getContext();
        // The activity runs the login flow and reports back through jsLoginCallback.
        activity.jsUserLogin(jsLoginCallback);
    }

    /**
     * Returns a constant, so the page can tell this host apart without looking at the user agent.
     */
    public static String getPlatform(WebView webView) {
        return "android";
    }
}
