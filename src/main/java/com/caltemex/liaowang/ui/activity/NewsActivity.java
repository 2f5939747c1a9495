/*
 * Shows one news article in a web view and connects the page's JavaScript to native features:
 * loading, favoriting, liking, commenting, sharing, shake detection, image upload and login.
 * initData reads the article id and type from the launching intent, then initWidget configures the
 * web view and calls loadArticleContent, whose result in mNewsBean gates the bottom-bar actions
 * through isLoadedArticle. Page scripts pass in JsCallback objects that are stored in fields and
 * applied later, when a request, a login result or a sensor event completes. Image upload is a
 * chain of activity results, pick or capture (12 or 11), then crop (10), then post, with the crop
 * target shared through protraitPath and protraitFile. isHandleFavorite keeps favorite requests
 * one at a time and stays set until 1.5 seconds after each request ends.
 */
package com.caltemex.liaowang.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caltemex.liaowang.AppConfig;
import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.News;
import com.caltemex.liaowang.bean.RedPacket;
import com.caltemex.liaowang.bean.UserProtrait;
import com.caltemex.liaowang.ui.dialog.FontDialog;
import com.caltemex.liaowang.ui.dialog.ReviewDialog;
import com.caltemex.liaowang.ui.dialog.ShareDialog;
import com.caltemex.liaowang.utils.ArticleLikeHelper;
import com.caltemex.liaowang.utils.BitUtils;
import com.caltemex.liaowang.utils.DialogHelp;
import com.caltemex.liaowang.utils.FileUtil;
import com.caltemex.liaowang.utils.ImageUtils;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.webview.JsCallback;
import com.caltemex.liaowang.webview.LswbWebView;
import com.caltemex.liaowang.webview.NewsAJI;
import com.caltemex.liaowang.webview.NewsChromeClient;
import com.caltemex.liaowang.webview.WebViewActivity;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.ScoreToast;
import com.caltemex.liaowang.wxapi.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 新闻详情页
 */
public class NewsActivity extends SwipeBackActivity
    implements
    WebViewActivity,
    SensorEventListener {
  // JS 接口名称
  public static final String  AJI_NAME                = "AJI";
  /**
   * Indexes into the choose_picture dialog items, because jsUploadImage passes the tapped row
   * straight to selectPicture: row 0 opens the album and row 1 the camera, so the string array
   * order must match these values.
   */
  public static final int     ACTION_TYPE_ALBUM       = 0;
  public static final int     ACTION_TYPE_PHOTO       = ACTION_TYPE_ALBUM + 1;
  /**
   * Permission request codes, matched in onRequestPermissionsResult; they are separate from the
   * activity request codes 10, 11 and 12 used by the image chain in onActivityResult.
   */
  public static final int     CODE_FOR_PERMISSION_PICK_IMAGE
      = 101;
  public static final int     CODE_FOR_PERMISSION_TAKE_PHOTO
      = 102;
  public static final int     CROP                    = 180;
  /**
   * Extras keys read in initData; a missing key yields 0 from Bundle.getInt.
   */
  public static final String  NEWS_ID_KEY             = "news_id";
  public static final String  NEWS_TYPE_KEY           = "news_type";
  public static final String  TAG                     = "NewsActivity";

  @BindView(click = true, id = R.id.iv_bottom_bar_back)
  private ImageView           mIvBack;

  @BindView(click = true, id = R.id.iv_bottom_bar_review)
  private ImageView           mIvReview;

  @BindView(click = true, id = R.id.iv_bottom_bar_share)
  private ImageView           mIvShare;

  @BindView(click = true, id = R.id.iv_bottom_bar_favor)
  private ImageView           mIvStar;

  @BindView(click = true, id = R.id.iv_bottom_bar_like)
  private ImageView           mIvLike;

  /**
   * Serves as the full-page loading and error view for the article, as the overlay during like,
   * favorite and comment requests, and as the retry button once a load fails.
   */
  @BindView(id = R.id.el_news_loading)
  private EmptyLayout         mEmptyLayout;

  @BindView(id = R.id.wv_news_webview)
  LswbWebView                 mWebView;

  // 加载的新闻文章的ID
  private int                 mNewsId             = 0;

  /**
   * Replaced in initData by the intent extra; getArticleShareUrl, handleLike and
   * loadArticleContent all branch on it.
   */
  private int                 mNewsType           = AppConfig.COMMON_NEWS_TYPE;

  /**
   * Null until the first load result arrives; after that it always holds either the article or a
   * bean carrying the error code, and isLoadedArticle accepts only code 0.
   */
  private News.NewsBean       mNewsBean           = null;

  private ShareDialog         mShareDialog;

  private FontDialog          mFontDialog;

  private ReviewDialog        mReviewDialog;

  /**
   * Drives the bottom-bar like button; its callbacks set the like icon and forward the server bean
   * to the page's add or remove callback.
   */
  public ArticleLikeHelper    mArticleLikeHelper  = null;

  public ArticleLikeHelper    mCommentLikeHelper  = null;

  /**
   * Page callbacks registered through the public setters and applied only when the matching like
   * helper reports success; a null callback is skipped.
   */
  private JsCallback          mCommentLikeJCallback
      = null;

  private JsCallback          mAddLikeJsCallback  = null;

  private JsCallback          mRemoveLikeJsCallback
      = null;

  /**
   * Set before a favorite request is scheduled and cleared 1.5 seconds after it finishes, so
   * handleFavorite returns -2 for taps in between.
   */
  private boolean             isHandleFavorite    = false;

  private boolean             isHandleLike        = false;

  private int                 mOrignBottomBarMarginValue
      = 0;

  private int                 mOrignTitleBarMarginValue
      = 0;

  private String              mArticleTitle;

  private String              mArticleCoverImg;

  /**
   * Shake detection state: the accelerometer, the time and x, y, z of the last sample that was
   * evaluated, and the vibrator used as feedback.
   */
  private SensorManager       mSensorManager;

  private Sensor              mSensor;

  private long                mLastUpdateTime;

  private float               mLastX;

  private float               mLastY;

  private float               mLastZ;

  private Vibrator            mVibrator;

  // 摇一摇需要定义的

  // 向js发送摇一摇消息
  private JsCallback          mShakeEvent;

  /**
   * True right after a shake has been handled; onSensorChanged ignores further shakes until a
   * delayed task resets it one second later.
   */
  private boolean             mAllowShakeEventRequest
      = false;

  // 播放音效
  private SoundPool           mSoundPool;

  // 音效编号对应加载后的音效ID
  private Map<Integer, Integer>
                              mSoundMap           = new HashMap<>();

  /**
   * Computed once when the class loads; getUploadTempFile creates the directory if needed and
   * places crop outputs inside it.
   */
  private static final String FILE_SAVEPATH
      = Environment.getExternalStorageDirectory()
          .getAbsolutePath() + "/lswb/portrait/";

  /**
   * MediaStore entry made by startTakePhoto; the camera writes the photo there, and
   * onActivityResult hands it to the crop step on request code 11.
   */
  private Uri                 origUri;

  /**
   * Crop output location built by getUploadTempFile from protraitFile; the crop intent writes the
   * cropped image there.
   */
  private Uri                 cropUri;

  /**
   * Set together by getUploadTempFile; uploadNewPhoto checks the path is non-empty and the file
   * exists before posting it.
   */
  private File                protraitFile;

  private String              protraitPath;

  private JsCallback          mUploadImageJsCallBack
      = null;

  /**
   * Target size requested by the page in jsUploadImage; the greatest common divisor reduces width
   * and height to the crop aspect ratio.
   */
  private int                 mUploadImageWidth   = 0;

  private int                 mUploadImageHeight  = 0;

  private int                 mUploadImageMaxGY   = 0;

  /**
   * Applied once the user is logged in, either at once in jsUserLogin or in onActivityResult after
   * a successful login screen.
   */
  private JsCallback          mLoginJsCallBack    = null;

  private String              theLarge;

  public JsCallback getmCommentLikeJCallback() {
    return mCommentLikeJCallback;
  }

  public void setmCommentLikeJCallback(
      JsCallback mCommentLikeJCallback) {
    this.mCommentLikeJCallback
        = mCommentLikeJCallback;
  }

  public JsCallback getRemoveLikeJsCallback() {
    return mRemoveLikeJsCallback;
  }

  public void setRemoveLikeJsCallback(
      JsCallback mRemoveLikeJsCallback) {
    this.mRemoveLikeJsCallback = mRemoveLikeJsCallback;
  }

  public JsCallback getAddLikeJsCallback() {
    return mAddLikeJsCallback;
  }

  public void setAddLikeJsCallback(
      JsCallback mAddLikeJsCallback) {
    this.mAddLikeJsCallback = mAddLikeJsCallback;
  }

  public void setArticleTitle(String articleTitle) {
    mArticleTitle = articleTitle;
  }

  public String getArticleTitle() {
    return mArticleTitle;
  }

  public void setArticleCoverImg(
      String articleCoverImg) {
    mArticleCoverImg = articleCoverImg;
  }

  public String getArticleCoverImg() {
    return mArticleCoverImg;
  }

  /**
   * Common-type articles use the bare id as the path segment, others append the type, so id 123
   * with type 2 gives "123-2" before the ".html" suffix.
   */
  public String getArticleShareUrl() {
    return "http://m.newsapp.example/news/"
         + (getNewsType() == AppConfig.COMMON_NEWS_TYPE
             ? getNewsId()
             : (getNewsId() + "-" + getNewsType()))
         + ".html";
  }

  public EmptyLayout getLoadingLayout() {
    return mEmptyLayout;
  }

  public LswbWebView getWebView() {
    return mWebView;
  }

  public ImageView getStarImageView() {
    return mIvStar;
  }

  public ImageView getLikeImageView() {
    return mIvLike;
  }

  /**
   * May return null before the first load result arrives.
   */
  @Override
  public NetBean getBean() {
    return mNewsBean;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  /**
   * Only RESULT_OK is handled; a cancelled login, pick, capture or crop does nothing and leaves
   * any stored JS callback waiting.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 通过判断resultCode和requestCode判断是否处理相关业务
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      // Login started by jsUserLogin; the stored page callback now runs because the user is logged
      // in.
      case LoginActivity.WEBVIEW_LOGIN_REQUEST_CODE:
        if (mLoginJsCallBack != null) {
          mLoginJsCallBack.apply();
        }
        break;
      // Login started by handleFavorite or handleLike; the action is retried now that the user has
      // an account session.
      case LoginActivity.FAVORITE_REQUEST_CODE:
        handleFavorite();
        break;
      case LoginActivity.LIKE_REQUEST_CODE:
        handleLike();
        break;
      // Crop finished and wrote to cropUri, so the file is posted to the server.
      case 10:
        uploadNewPhoto();
        break;
      // Camera capture finished; the photo at origUri goes to the crop step.
      case 11:
        startActionCrop(origUri);
        break;
      // Album pick finished; the picked content URI from the result intent goes to the crop step.
      case 12:
        startActionCrop(data.getData());
        break;
      }
    }
  }

  @Override
  public void initData() {
    super.initData();
    Bundle bundle
        = this.getIntent().getExtras();
    // getInt returns 0 for a missing extra, so both id and type fall back to 0.
    mNewsId = bundle.getInt(NEWS_ID_KEY);
    mNewsType = bundle.getInt(NEWS_TYPE_KEY);
    mArticleLikeHelper
        = new ArticleLikeHelper((BaseActivity) aty,
            new ArticleLikeHelper.ArticleLike() {
              @Override
              public void addLikeSuccessCb(
                  NetBean netBean, Integer resultCode) {
                mIvLike.setSelected(true);
                if (mAddLikeJsCallback != null) {
                  mAddLikeJsCallback.apply(netBean);
                }
              }

              @Override
              public void removeLikeSuccessCb(
                  NetBean netBean, Integer resultCode) {
                mIvLike.setSelected(false);
                if (mRemoveLikeJsCallback != null) {
                  mRemoveLikeJsCallback.apply(netBean);
                }
              }

              @Override
              public void addLikeFinishCb() {
                // Called when the request ends in any way, so the overlay shown in
                // sendLikeRequestBefore is always hidden.
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
              }

              @Override
              public void removeLikeFinishCb() {
                mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
              }

              @Override
              public void sendLikeRequestBefore() {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING,
                    "正在发送请求...");
              }

            }, true);

    // Used for comment likes inside the page: it only forwards the add-success bean to the page
    // callback and leaves the bottom-bar icons alone.
    mCommentLikeHelper
        = new ArticleLikeHelper((BaseActivity) aty,
            new ArticleLikeHelper.ArticleLike() {
              @Override
              public void addLikeSuccessCb(NetBean netBean,
                  Integer resultCode) {
                if (mCommentLikeJCallback != null) {
                  mCommentLikeJCallback.apply(netBean);
                }
              }
            });

  }

  @Override
  public void initWidget() {
    super.initWidget();

    // Tapping the error or empty view shows the spinner and repeats the article request.
    mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        loadArticleContent();
      }
    });
    // The web view is set up with the chrome client that exposes NewsAJI to page script under
    // AJI_NAME and with the font size stored in app properties, before any template is loaded.
    LswbWebView
        .init(mWebView, null,
            new NewsChromeClient(AJI_NAME, NewsAJI.class))
        .setDefaultFontSize(AppContext.getInstance()
            .getProperites().getFontsize());
    // Starts the first article request; the template URL is loaded into the web view only after
    // this request succeeds.
    loadArticleContent();
  }

  /**
   * False before any result, after a nonzero server code, after an empty response body (-1001) and
   * after a network failure, because each of those paths stores a non-zero code.
   */
  public boolean isLoadedArticle() {
    if (mNewsBean != null
        && mNewsBean.getCode() == 0) {
      return true;
    }
    return false;
  }

  @Override
  public void widgetClick(View v) {
    super.widgetClick(v);
    switch (v.getId()) {
    // 底部栏
    case R.id.iv_bottom_bar_back:
      // 返回按钮
      aty.finish();
      break;
    case R.id.iv_bottom_bar_favor:
      // 收藏按钮
      handleFavorite();
      break;
    case R.id.iv_bottom_bar_like:
      // 点赞按钮
      handleLike();
      break;
    case R.id.iv_bottom_bar_review:
      // 评论按钮
      if (!isLoadedArticle()) {
        break;
      }
      // Created on first use and reused afterwards; onDestroy dismisses it.
      if (mReviewDialog == null) {
        mReviewDialog
            = new ReviewDialog(aty,
                new ReviewDialog.SendReviewListenInterface() {
                  @Override
                  public boolean doSendReview(
                      EditText etReviewContent) {
                    sendReview(etReviewContent);
                    return true;
                  }
                });
      }
      mReviewDialog.show();
      break;
    case R.id.iv_bottom_bar_share:
      // 分享按钮
      if (!isLoadedArticle()) {
        break;
      }

      // Builds the same share link as getArticleShareUrl.
      KJLoger.debug("share title:" + mArticleTitle
          + ",share_url:" + "http://m.newsapp.example/news/"
          + (getNewsType() == AppConfig.COMMON_NEWS_TYPE
              ? getNewsId()
              : (getNewsId() + "-" + getNewsType()))
          + ".html");
      // Falls back to the fixed app icon when the article has no cover image.
      ShareHelper.showShareDialog(this,
          mArticleTitle,
          "http://m.newsapp.example/news/"
              + (getNewsType() == AppConfig.COMMON_NEWS_TYPE
                  ? getNewsId()
                  : (getNewsId() + "-" + getNewsType()))
              + ".html",
          StringUtils.isEmpty(mArticleCoverImg)
              ? "http://static.newsapp.example/wap/icon.png"
              : mArticleCoverImg,
          getNewsId(),
          getNewsType());
      break;
    }
  }

  // 发送评论请求
  private void sendReview(
      final EditText etReviewContent) {
    // Sends the typed comment only for a loaded article and a non-empty text, showing the loading
    // overlay until the request finishes.
    if (!isLoadedArticle()) {
      return;
    }
    final String reviewContent
        = etReviewContent.getText().toString();

    if (StringUtils.isEmpty(reviewContent)) {
      ViewInject.toast("请输入评论内容!");
      return;
    }

    // 开始创建HttpParams
    HttpParams params = new HttpParams();
    // user_id is sent only when logged in; the comment is still posted without it.
    if (AppContext.getInstance().isLogin()) {
      params.put("user_id",
          AppContext.getInstance().getLoginUid());
    }
    params.put("id", mNewsId);
    params.put("type", mNewsType);
    params.put("content", reviewContent);

    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
    getHttp().get(
        "https://api.newsapp.example/v2/index.php/review/comment", params,
        new LSHttpCallBack<NetBean>(aty, NetBean.class) {
          @Override
          public void onSuccess(
              NetBean netBean) {
            // On code 0 the text box is cleared and the page is told to reload its comment list
            // through the JS object; any other code shows the server message and leaves the text
            // in place.
            if (netBean.getCode() == 0) {
              // 清空评论框内容
              etReviewContent.setText("");
              // A positive score shows the score toast in place of the plain success toast.
              if (netBean.getScore() > 0) {
                ScoreToast.show(
                    "发表评论",
                    netBean.getScore());
              } else {
                ViewInject.toast("评论成功");
              }
              // 通知刷新评论列表
              mWebView.loadUrl("javascript:"
                  + AJI_NAME + ".updateCommentEvent()");
            } else {
              ViewInject.toast(netBean.getMsg());
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            ViewInject.toast("发表评论失败,请重试!");
          }

          @Override
          public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so the overlay never stays up.
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
          }
        });
  }

  // 设置显示方式
  public void setFullScreen(int mode) {
    // The mode is narrowed to a byte, so only its low eight bits are read; 256 becomes 0.
    byte newsFullScreenMode = (byte) mode;
    // Bit 0 set removes the bottom margin so the page runs under the bottom bar; clear restores
    // the margin to the bottom bar height.
    if (BitUtils.getBitValue(
        newsFullScreenMode, 0) == 1) {
      // webview extends over the bottom bar
      ViewGroup.MarginLayoutParams mlp
          = (ViewGroup.MarginLayoutParams) mWebView
              .getLayoutParams();
      mlp.bottomMargin = 0;
      mWebView.setLayoutParams(mlp);

    } else {
      // leave room for the bottom bar
      ViewGroup.MarginLayoutParams mlp
          = (ViewGroup.MarginLayoutParams) mWebView
              .getLayoutParams();
      mlp.bottomMargin
          = (int) getResources()
              .getDimension(R.dimen.bottombar_height);
      mWebView.setLayoutParams(mlp);
    }
    // Bit 1 does the same for the top margin and the title bar height.
    if (BitUtils.getBitValue(
        newsFullScreenMode, 1) == 1) {
      // webview extends over the title bar
      ViewGroup.MarginLayoutParams mlp
          = (ViewGroup.MarginLayoutParams) mWebView
              .getLayoutParams();
      mlp.topMargin = 0;
      mWebView.setLayoutParams(mlp);
    } else {
      // leave room for the title bar
      ViewGroup.MarginLayoutParams mlp
          = (ViewGroup.MarginLayoutParams) mWebView
              .getLayoutParams();
      mlp.topMargin
          = (int) getResources()
              .getDimension(R.dimen.titlebar_height);
      mWebView.setLayoutParams(mlp);
    }
    // Bit 2 switches the window in or out of full screen and no-limits layout; a cleared bit
    // removes both flags.
    if (BitUtils.getBitValue(
        newsFullScreenMode, 2) == 1) {
      WindowManager.LayoutParams attrs
          = getWindow().getAttributes();
      attrs.flags
          |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().addFlags(WindowManager
          .LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    } else {
      WindowManager.LayoutParams attrs
          = getWindow().getAttributes();
      attrs.flags
          &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().setAttributes(attrs);
      getWindow().clearFlags(WindowManager
          .LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }

  /**
   * 处理收藏操作
   * 
   * @return 1：取消收藏，0：需要登录，2：收藏，-1：加载未完成，-2：处理中，不接受新的请求
   */
  public int handleFavorite() {
    // Each early return tells the caller why nothing happened: -1 when no article is loaded, -2
    // while an earlier favorite request is still pending.
    if (!isLoadedArticle()) {
      return -1; // 加载未完成
    }
    boolean isFavorite = mIvStar.isSelected();
    if (isHandleFavorite) {
      return -2; // 处理中
    }

    // The star's selected state decides direction: selected means remove, not selected means add.
    if (isFavorite) {
      // 取消收藏
      isHandleFavorite = true;
      mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING,
          "正在发送请求...");
      // The overlay appears at once and the request is sent 500 ms later on the main looper.
      mMainLoopHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          handleRemoveFavorite();
        }
      }, 500);
      return 1;
    } else {
      // 收藏
      if (!AppContext.getInstance().isLogin()) {
        // 未登录
        showLoginActivityForResult(aty,
            LoginActivity.FAVORITE_REQUEST_CODE);
        // No request is sent; once login returns RESULT_OK with FAVORITE_REQUEST_CODE,
        // onActivityResult calls handleFavorite again.
        return 0; // 需要登录
      } else {
        isHandleFavorite = true;
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING,
            "正在发送请求...");
        mMainLoopHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            handleAddFavorite();
          }
        }, 500);
        return 2; // 收藏
      }
    }
  }

  /**
   * Posts the add request; user_id is included only when logged in.
   */
  private void handleAddFavorite() {
    HttpParams params = new HttpParams();

    if (AppContext.getInstance().isLogin()) {
      params.put("user_id",
          AppContext.getInstance().getLoginUid());
    }
    params.put("id", mNewsId);
    params.put("type", mNewsType);

    getHttp().get("https://api.newsapp.example/v2/index.php/favorite",
        params, new LSHttpCallBack<NetBean>(aty,
            NetBean.class) {
          @Override
          public void onSuccess(
              NetBean netBean) {
            // Code 0 or 1013 both mark the star selected, but only code 0 shows the success toast;
            // other codes show the server message.
            if (netBean.getCode() == 0
                || netBean.getCode() == 1013) {
              mIvStar.setSelected(true);
              if (netBean.getCode() == 0) {
                ViewInject.toast("收藏成功");
              }
            } else {
              ViewInject.toast(netBean.getMsg());
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            ViewInject.toast("收藏新闻失败,请重试!");
          }

          @Override
          public void onFinish() {
            super.onFinish();
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            // isHandleFavorite clears 1.5 seconds after the request ends, whether it succeeded or
            // failed.
            mMainLoopHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                isHandleFavorite = false;
              }
            }, 1500);
          }
        });
  }

  /**
   * Posts the remove request; the star is cleared on code 0 or 1023, other codes show the server
   * message.
   */
  private void handleRemoveFavorite() {
    HttpParams params = new HttpParams();

    if (AppContext.getInstance().isLogin()) {
      params.put("user_id",
          AppContext.getInstance().getLoginUid());
    }
    params.put("id", mNewsId);
    params.put("type", mNewsType);

    getHttp().get(
        "https://api.newsapp.example/v2/index.php/favorite/remove",
        params, new LSHttpCallBack<NetBean>(aty,
            NetBean.class) {
          @Override
          public void onSuccess(
              NetBean netBean) {
            if (netBean.getCode() == 0
                || netBean.getCode() == 1023) {
              mIvStar.setSelected(false);
              ViewInject.toast("收藏已取消");
            } else {
              ViewInject.toast(netBean.getMsg());
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            ViewInject.toast("取消收藏失败,请重试!");
          }

          @Override
          public void onFinish() {
            super.onFinish();
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mMainLoopHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                isHandleFavorite = false;
              }
            }, 1500);
          }
        });
  }

  /**
   * 处理点赞操作
   */
  public void handleLike() {
    // Ignores taps until the article is loaded; the helper decides add or remove from the current
    // icon state and handles login.
    if (!isLoadedArticle()) {
      return;
    }
    // The news type is used as a 1-based index into LikeType, so type 1 maps to the first
    // constant; the type must lie between 1 and the number of constants.
    mArticleLikeHelper.handleArticleLike(
        mIvLike.isSelected(), mNewsId,
        ArticleLikeHelper.LikeType.values()[mNewsType
            - 1]);
  }

  public int getNewsId() {
    return mNewsId;
  }

  public void setNewsId(int newsId) {
    mNewsId = newsId;
  }

  public int getNewsType() {
    return mNewsType;
  }

  public void setNewsType(int mNewsType) {
    this.mNewsType = mNewsType;
  }

  @Override
  public void setRootView() {
    setContentView(R.layout.activity_news);
  }

  @Override
  protected void customTB(ImageView leftImage,
      ImageView rightImage, TextView titleText) {
    super.customTB(leftImage, rightImage, titleText);
    // The logo is scaled to 36 dp high with width wrapped, and the title text is hidden.
    leftImage.setImageResource(
        R.drawable.title_liaowang_logo_new);
    ViewGroup.LayoutParams params = leftImage.getLayoutParams();
    params.height = DensityUtils.dip2px(aty, 36);
    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
    leftImage.setAdjustViewBounds(true);
    leftImage.setLayoutParams(params);
    rightImage
        .setImageResource(R.drawable.titlebar_news_right_image);
    titleText.setVisibility(View.GONE);
  }

  /**
   * Opens the font dialog, created once, only after the article has loaded.
   */
  @Override
  protected void onClickTBRightBtn() {
    if (!isLoadedArticle()) {
      return;
    }
    if (mFontDialog == null) {
      mFontDialog = new FontDialog(aty);
    }
    mFontDialog.show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Forwards lifecycle to the web view and starts page tracking under TAG; onPause mirrors both.
    LswbWebView.onResume(mWebView);
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(aty);
  }

  @Override
  protected void onPause() {
    super.onPause();
    LswbWebView.onPause(mWebView);
    MobclickAgent.onPageEnd(TAG);
    MobclickAgent.onPause(aty);
  }

  @Override
  protected void onDestroy() {
    // Dismisses each dialog that exists, destroys the web view and detaches the shake listener so
    // the sensor, vibrator and sound pool stop being used.
    super.onDestroy();

    if (mShareDialog != null) {
      mShareDialog.dismiss();
      mShareDialog = null;
    }
    if (mFontDialog != null) {
      mFontDialog.dismiss();
      mFontDialog = null;
    }
    if (mReviewDialog != null) {
      mReviewDialog.dismiss();
      mReviewDialog = null;
    }
    LswbWebView.onDestroy(mWebView);
    // 注销摇一摇监听器
    unRegisterShakeListen();
  }

  /**
   * Requests the article with user_id only when logged in, plus the device id and article id.
   */
  public void loadArticleContent() {
    HttpParams params = new HttpParams();
    if (AppContext.getInstance().isLogin()) {
      params.put("user_id",
          AppContext.getInstance().getLoginUid());
    }
    params.put("imei",
        AppContext.getInstance().getImei());
    params.put("id", getNewsId());
    // Subject-type articles use the subject endpoint; every other type uses the news endpoint.
    String urlStr = (AppConfig.SUBJECT_NEWS_TYPE == getNewsType())
        ? "https://api.newsapp.example/v2/index.php/subject/get_content"
        : "https://api.newsapp.example/v2/index.php/news/get_content";

    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
    getHttp().get(urlStr, params,
        new LSHttpCallBack<News>(aty, News.class) {
          @Override
          public void onSuccess(News news) {
            // A nonzero server code produces an error bean with that code and message, so
            // isLoadedArticle stays false and the empty layout shows no-data.
            if (news.getCode() != 0) {
              // 请求失败
              mEmptyLayout.setErrorType(
                  EmptyLayout.NODATA);
              mNewsBean = new News.NewsBean();
              mNewsBean.setCode(news.getCode());
              mNewsBean.setMsg(news.getMsg());
            } else {
              // On success the bean is forced to code 0, which isLoadedArticle relies on to enable
              // the bottom bar.
              mNewsBean = news.getInfo();
              mNewsBean.setCode(0); // success
              mNewsBean.setMsg("success");
              // 保存文章标题
              setArticleTitle(mNewsBean.getTitle());
              setArticleCoverImg(
                  mNewsBean.getCover_img());

              // 同步收藏、点赞状态
              getStarImageView().setSelected(
                  mNewsBean.getIs_favorite() == 1);
              // The like icon is synced only when a like object is present; the star is always
              // synced from is_favorite.
              if (mNewsBean.getLike() != null) {
                getLikeImageView()
                    .setSelected(mNewsBean.getLike()
                        .getLike_status() == 1);
              }
              // 隐藏评论按钮
              if (mNewsBean.getComment_status()
                  == 0) {
                // Comment status 0 hides the comment button; nothing re-shows it later.
                mIvReview.setVisibility(View.GONE);
              }
              // A missing template URL falls back to the default template, and the web view then
              // loads the template URL.
              if (StringUtils.isEmpty(
                  mNewsBean.getTemplete_url())) {
                mNewsBean.setTemplete_url(
                    "https://static.newsapp.example/app_template/default2.html");
              }
              // 请求成功，显示文章内容
              mWebView.loadUrl(mNewsBean
                  .getTemplete_url());
              // A positive score earned for reading shows the score toast.
              if (mNewsBean.getScore() > 0) {
                ScoreToast.show(
                    "阅读文章",
                    mNewsBean.getScore());
              }
            }
          }

          // Handles the raw response body: an empty one stores code -1001 and shows no-data.
          @Override
          public void onSuccess(String t) {
            super.onSuccess(t);
            if (StringUtils.isEmpty(t)) {
              // 没有返回数据
              mEmptyLayout
                  .setErrorType(EmptyLayout.NODATA);
              mNewsBean = new News.NewsBean();
              mNewsBean.setCode(-1001);
              mNewsBean.setMsg("新闻内容数据不存在");
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            // A network failure stores the error number as the bean code, keeping isLoadedArticle
            // false, and shows the network error view, which the tap handler can retry.
            mNewsBean = new News.NewsBean();
            mNewsBean.setCode(errorNo);
            mNewsBean.setMsg(strMsg);
            mEmptyLayout.setErrorType(
                EmptyLayout.NETWORK_ERROR);
          }
        });
  }

  public News.NewsBean getNewsBean() {
    return mNewsBean;
  }

  /**
   * Sends isGet as true, selecting the draw handle endpoint; getLotteryDrawInfo sends false for
   * the info endpoint.
   */
  public void getLotteryDrawResult(int drawId,
      JsCallback
          succCb,
      JsCallback failCb) {
    doGetLotteryDraw(drawId, true, succCb, failCb);
  }

  public void getLotteryDrawInfo(int drawId,
      JsCallback
          succCb,
      JsCallback failCb) {
    doGetLotteryDraw(drawId, false, succCb, failCb);
  }

  private void doGetLotteryDraw(int drawId,
      boolean isGet, final JsCallback succCb,
      final JsCallback failCb) {
    // Without login the login screen opens and neither callback is applied.
    if (!AppContext.getInstance().isLogin()) {
      this.showLoginActivityForResult(aty,
          LoginActivity.LOTTERYDRAW_REQUEST_CODE);
      return;
    }
    // 开始创建HttpParams
    HttpParams params = new HttpParams();
    params.put("id", drawId);
    params.put("user_id",
        AppContext.getInstance().getLoginUid());

    String urlString
        = isGet ? "https://api.newsapp.example/v2/index.php/choujiang/luckdraw_handle"
            : "https://api.newsapp.example/v2/index.php/choujiang/get_info";
    getHttp().get(urlString, params,
        new LSHttpCallBack<RedPacket>(aty,
            RedPacket.class) {
          @Override
          public void onSuccess(RedPacket rt) {
            // A nonzero code goes to failCb with the full RedPacket; code 0 goes to succCb.
            if (rt.getCode() != 0) {
              // 请求失败
              failCb.apply(rt);
            } else {
              succCb.apply(rt);
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            // Network failure reaches failCb as a NetBean holding the error number and a fixed
            // retry message.
            NetBean netBean = new NetBean();
            netBean.setCode(errorNo);
            netBean.setMsg("网络无法连接，请重试");
            failCb.apply(netBean);
          }
        });
  }

  /*****************************************************************
   * 摇一摇需要接收的参数，并实现相关回调。
   *****************************************************************/

  public void registerShakeListen(JsCallback shakeEvent) {

    // 注册摇一摇监听器
    // 获取传感器管理器
    mSensorManager
        = (SensorManager) getSystemService(
            Context.SENSOR_SERVICE);
    // 震动
    mVibrator = (Vibrator) getSystemService(
        Context.VIBRATOR_SERVICE);

    // No sensor manager or no accelerometer leaves shake detection off, and the page callback is
    // not stored.
    if (mSensorManager != null) {
      // 加速度传感器
      mSensor = mSensorManager.getDefaultSensor(
          Sensor.TYPE_ACCELEROMETER);
    }
    if (mSensor != null) {
      // 注册监听器
      // 参数三 采样频率
      mSensorManager.registerListener(this, mSensor,
          SensorManager.SENSOR_DELAY_GAME);
      // The page callback is marked permanent and stored, and the reward sound is loaded, only
      // when an accelerometer exists.
      shakeEvent.setPermanent(true);
      mShakeEvent = shakeEvent;
      // 实例化soundpool
      if (mSoundPool != null) {
        // A pool left from an earlier registration is released before the new one is built.
        mSoundPool.release();
      }
      mSoundPool
          = new SoundPool(1, AudioManager.STREAM_MUSIC,
              1);
      // Sound key 1 maps to the pool id of the reward sound; playSound looks it up by that key.
      mSoundMap.put(1, mSoundPool.load(aty,
          R.raw.reward_sound, 1));
    }
    // Each registration resets the shake lock so the next strong shake fires at once.
    mAllowShakeEventRequest = false;
  }

  /**
   * Unregisters the listener only if a sensor was found and releases the sound pool if one exists.
   */
  public void unRegisterShakeListen() {
    if ((mSensor != null) && (mSensorManager != null)) {
      // 取消监听器
      mSensorManager.unregisterListener(this);
    }
    if (mSoundPool != null) {
      mSoundPool.release();
    }

  }

  @Override
  public void onAccuracyChanged(Sensor sensor,
      int accuracy) {
  }

  /**
   * Plays the reward sound at the current music volume relative to its maximum, so volume 5 of 15
   * plays at about 0.33 on both channels.
   */
  private void playSound() {
    AudioManager am
        = (AudioManager) aty.getSystemService(
            Context.AUDIO_SERVICE);
    float audioMaxVolumn
        = am.getStreamMaxVolume(
            AudioManager.STREAM_MUSIC);
    float volumnCurrent
        = am.getStreamVolume(
            AudioManager.STREAM_MUSIC);
    float volumnRatio
        = volumnCurrent / audioMaxVolumn;
    mSoundPool.play(mSoundMap.get(1), volumnRatio,
        volumnRatio, 1, 0, 1f);
  }

  /**
   * Samples closer together than SHAKE_INTERVAL_TIME are dropped; the first sample compares
   * against zeros over an interval from the epoch, so its speed is close to zero.
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    // 传感器信息改变时执行该方法
    // 现在检测时间
    long currentUpdateTime
        = System.currentTimeMillis();
    // 两次检测的时间间隔
    long timeInterval
        = currentUpdateTime - mLastUpdateTime;
    // 判断是否达到了检测时间间隔
    if (timeInterval < AppConfig.SHAKE_INTERVAL_TIME) {
      return;
    }
    // 现在的时间变成last时间
    mLastUpdateTime = currentUpdateTime;
    // 获取x,y,z坐标
    float x = event.values[0];
    float y = event.values[1];
    float z = event.values[2];
    // 获取x,y,z的变化值
    float deltaX = x - mLastX;
    float deltaY = y - mLastY;
    float deltaZ = z - mLastZ;

    // 将现在的坐标变成last坐标
    mLastX = x;
    mLastY = y;
    mLastZ = z;
    // Speed is the change in acceleration per millisecond: deltas of 3, 4 and 0 over 100 ms give 5
    // / 100 = 0.05, which is scaled by 100 to 5 before the threshold check.
    double speed
        = Math.sqrt(
            deltaX * deltaX + deltaY * deltaY
                + deltaZ * deltaZ)
            / timeInterval;

    // 达到速度阀值，发出提示
    // 到达这个阀值mShakeEvent触发指定操作
    if ((activityState == 3)
        && ((speed * 100) >= AppConfig.SHAKE_SPEED_SHRESHOLD
            && !mAllowShakeEventRequest)) {
      // Fires only when activityState equals 3, the speed reaches the threshold and no shake is
      // locked; the lock is set before sound, vibration and the page callback, then lifted after
      // 1000 ms.
      mAllowShakeEventRequest = true;
      this.playSound();
      mVibrator.vibrate(300);
      // 触发js回调到js环境，此事件可以反复触发。
      mShakeEvent.apply();
      // 此处避免摇一摇事件反复触发，造成网络问题。
      mMainLoopHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mAllowShakeEventRequest = false;
        }
      },
          1000);
    }
  }

  /**
   * Checks runtime permissions on Android 6.0 and later and requests them with the matching code
   * when missing; onRequestPermissionsResult resumes the action once they are granted.
   */
  private void selectPicture(int actionType) {
    switch (actionType) {
    // 选择从相册中获取
    case ACTION_TYPE_ALBUM:
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          // request permission
          ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  Manifest.permission.READ_EXTERNAL_STORAGE},
              CODE_FOR_PERMISSION_PICK_IMAGE);
        } else {
          startImagePick();
        }
      } else {
        startImagePick();
      }
      break;
    // 选择现场拍摄
    case ACTION_TYPE_PHOTO:
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          // request permission
          ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.CAMERA,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  Manifest.permission.READ_EXTERNAL_STORAGE},
              CODE_FOR_PERMISSION_TAKE_PHOTO);
        } else {
          // handle camera
          startTakePhoto();
        }
      } else {
        // handle camera
        startTakePhoto();
      }
      break;
    }
  }

  /**
   * Both branches start request code 12; before KitKat a generic content chooser is used, later
   * the media store picker.
   */
  private void startImagePick() {
    // 选择图片库
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_GET_CONTENT);
      intent.setType("image/*");
      // 使用Intent.ACTION_GET_CONTENT这个action
      this.startActivityForResult(
          Intent.createChooser(intent, "选择图片"), 12);
    } else {
      Intent intent
          = new Intent(Intent.ACTION_PICK,
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      intent.setType("image/*");
      this.startActivityForResult(
          Intent.createChooser(intent, "选择图片"), 12);
    }
  }

  /**
   * Creates a timestamped file under the camera folder, registers it with MediaStore to get
   * origUri and starts the camera with request code 11.
   */
  private void startTakePhoto() {
    String imagePath = "";
    if (Environment.getExternalStorageState()
        .equals(Environment.MEDIA_MOUNTED)) {
      imagePath
          = Environment.getExternalStorageDirectory()
              .getAbsolutePath() + "/lswb/Camera/";

      File tempFile = new File(imagePath);
      if (!tempFile.exists()) {
        tempFile.mkdirs();
      }
      String imageName
          = "lswb_" + new SimpleDateFormat(
              "yyyyMMddHHmmss").format(new Date())
              + ".jpg";
      File file = new File(imagePath, imageName);
      ContentValues values
          = new ContentValues(1);

      values.put(MediaStore.Images.Media.DATA,
          file.getAbsolutePath());

      // The insert result becomes the camera output; onActivityResult later crops this same URI.
      origUri
          = aty.getContentResolver().insert(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      theLarge = imagePath + imageName;
    } else {
      imagePath = "";
    }
    // Without mounted external storage the path stays empty, so a toast is shown and no camera is
    // started.
    if (StringUtils.isEmpty(imagePath)) {
      ViewInject.toast("无法存储照片，请检查SD卡");
      return;
    }
    Intent intent
        = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    intent.putExtra(
        MediaStore.EXTRA_OUTPUT, origUri);

    startActivityForResult(intent, 11);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode,
        permissions, grantResults);
    boolean permDenied = false;
    switch (requestCode) {
    // The album pick proceeds only when the first result is granted; an empty result array means
    // the request was cancelled and nothing happens.
    case CODE_FOR_PERMISSION_PICK_IMAGE: {
      // If request is cancelled, the result arrays
      // are empty.
      if (grantResults.length > 0
          && grantResults[0]
          == PackageManager.PERMISSION_GRANTED) {
        // permission was granted.
        startImagePick();
      }
      break;
    }

    case CODE_FOR_PERMISSION_TAKE_PHOTO:
      KJLoger.debug(
          "code_for_fermission_take_photo");
      // For the camera, any denied permission closes the activity; an empty array does neither.
      for (int result : grantResults) {
        if (result == PackageManager.PERMISSION_DENIED) {
          permDenied = true;
          break;
        }
      }
      if (permDenied) {
        KJLoger.debug(
            "permission denied and close acitivy");
        aty.finish();
      } else if (grantResults.length > 0) {
        // permission was granted.
        KJLoger.debug("call camera");
        startTakePhoto();
      }
      break;
    }
  }

  /**
   * Posts the cropped file and hands the returned URL to the page callback on both server success
   * and server error; a network failure shows the message for one second and leaves the callback
   * unapplied.
   */
  private void uploadNewPhoto() {
    if (StringUtils.isEmpty(protraitPath)
        || !protraitFile.exists()) {
      ViewInject.toast("图片不存在，无法上传");
      return;
    }

    showWaitDialog("正在上传图片...");

    HttpParams params = new HttpParams();
    params.put("user_protrait", protraitFile);
    getHttp().oldPost(
        "https://api.newsapp.example/v2/index.php/signup_img/upload", params,
        new LSHttpCallBack<UserProtrait>(aty,
            UserProtrait.class) {

          @Override
          public void onSuccess(UserProtrait t) {
            if (t.getCode() == 0) {
              // The success message stays one second before the wait dialog closes.
              setWaitDialogMessage("图片上传成功");
              mMainLoopHandler
                  .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      hideWaitDialog();
                    }
                  }, 1000);
              if (mUploadImageJsCallBack != null) {
                mUploadImageJsCallBack
                    .apply(t.getUrl());
              }
            } else {
              hideWaitDialog();
              ViewInject.toast(t.getMsg());
              if (mUploadImageJsCallBack != null) {
                mUploadImageJsCallBack
                    .apply(t.getUrl());
              }
            }
          }

          @Override
          public void onFailure(int errorNo,
              String strMsg) {
            super.onFailure(errorNo, strMsg);
            setWaitDialogMessage(strMsg);
            mMainLoopHandler
                .postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    hideWaitDialog();
                  }
                }, 1000);
          }
        });
  }

  /**
   * Builds the crop destination and stores its path, file and URI in fields for uploadNewPhoto;
   * returns null and shows a toast when external storage is not mounted.
   */
  private Uri getUploadTempFile(Uri uri) {
    if (Environment.getExternalStorageState()
        .equals(Environment.MEDIA_MOUNTED)) {
      File savedir = new File(FILE_SAVEPATH);
      if (!savedir.exists()) {
        savedir.mkdirs();
      }
      // 用当前时间给取得的图片命名
      String timeStamp = new SimpleDateFormat(
          "yyyyMMddHHmmss").format(new Date());

      String path
          = ImageUtils
              .getAbsolutePathFromNoStandardUri(uri);
      // The source path comes from the non-standard URI resolver first, then from a content query
      // when that returns empty.
      path = StringUtils.isEmpty(path)
          ? ImageUtils.getAbsoluteImagePath(aty, uri)
          : path;
      String ext = FileUtil.getFileFormat(path);
      // The crop file keeps the source extension, defaulting to jpg, so a PNG source yields
      // lswb_crop_<timestamp>.png.
      ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
      String fileName = "lswb_crop_" + timeStamp + "."
          + ext;
      protraitPath = FILE_SAVEPATH + fileName;
      protraitFile = new File(protraitPath);
      cropUri = Uri.fromFile(protraitFile);
      return this.cropUri;
    } else {
      ViewInject.toast("无法保存上传的头像，请检查SD卡");
      return null;
    }
  }

  /**
   * 裁剪图片
   */
  private void startActionCrop(Uri uri) {
    // Sends the image to the system crop action, writing to the temp file and returning with
    // request code 10.
    Intent intent
        = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra(MediaStore.EXTRA_OUTPUT,
        this.getUploadTempFile(uri));
    intent.putExtra("crop", "true"); // 发送裁剪信号
    // The aspect ratio is the requested size divided by its greatest common divisor: 750 by 500
    // has divisor 250, giving 3 by 2; a divisor of 0 passes the raw size through.
    intent.putExtra("aspectX",
        mUploadImageMaxGY != 0
            ? mUploadImageWidth / mUploadImageMaxGY
            : mUploadImageWidth);
    intent.putExtra("aspectY",
        mUploadImageMaxGY != 0
            ? mUploadImageHeight / mUploadImageMaxGY
            : mUploadImageHeight);
    // Output size is exactly the page's requested width and height, with scaling up allowed.
    intent.putExtra("outputX",
        mUploadImageWidth);// 宽度
    intent.putExtra("outputY",
        mUploadImageHeight);// 高度
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    startActivityForResult(intent,
        10);
  }

  // 求最大公约数
  private int getMaxGY(int a, int b) {
    // Euclid's algorithm on the larger and smaller value; for 750 and 500 the remainders run 250
    // then 0, returning 250. Equal inputs return that value, and a zero input returns the other
    // one.
    int temp = 0;
    int divisor;
    int dividend;
    if (a == b) {
      dividend = b;
    } else {
      if (a > b) {
        dividend = a;
        divisor = b;
      } else {
        dividend = b;
        divisor = a;
      }
      while (divisor != 0) {
        temp = dividend % divisor;
        dividend = divisor;
        divisor = temp;
      }
    }
    return dividend;
  }

  /**
   * Records the target size and its divisor, stores the page callback, then shows the album or
   * camera choice whose row index goes to selectPicture.
   */
  public void jsUploadImage(int width, int height,
      JsCallback callBack) {
    mUploadImageWidth = width;
    mUploadImageHeight = height;
    mUploadImageMaxGY
        = getMaxGY(mUploadImageWidth,
            mUploadImageHeight);
    mUploadImageJsCallBack = callBack;
    String[] items
        = getResources().getStringArray(
            R.array.choose_picture);
    DialogHelp.getSelectDialog(aty,
            "选择图片", items,
            new DialogInterface.OnClickListener() {

              @Override
              public void onClick(
                  DialogInterface dialog,
                  int which) {
                selectPicture(which);
              }
            }).show();
  }

  /**
   * Stores the callback first, so a login started here can still apply it in onActivityResult; a
   * logged-in user gets it applied at once.
   */
  public void jsUserLogin(JsCallback callBack) {
    mLoginJsCallBack = callBack;
    if (AppContext.getInstance().isLogin()) {
      mLoginJsCallBack.apply();
    } else {
      this.showLoginActivityForResult(aty,
          LoginActivity.WEBVIEW_LOGIN_REQUEST_CODE);
    }
  }
}
