/*
 * Central constants for the app: storage folder names, server base addresses, API endpoint URLs,
 * paging sizes, image URL suffixes, news type codes, motion-detection tuning and broadcast action
 * names. Each endpoint string is built when the class loads, by appending a path to URL_BASE_V2;
 * none of the endpoints declared here use URL_BASE_V1. AppContext reads several of these at
 * startup: the HTTP cache path, the debug flag and the news type codes it uses to route push
 * notifications.
 */
package com.caltemex.liaowang;

/**
 * Holds only static final values and no instance state, so callers use it purely through static
 * references.
 */
public class AppConfig {
    /**
     * 是否开启了日志 D:开启 R:关闭
     */
    public static final boolean IS_DEBUG = BuildConfig.DEBUG;
    /**
     * SD卡中该应用的根目录名称
     */
    public static final String saveFolder = "liaowang";
    /**
     * Resolves to the relative path "liaowang/httpCache". AppContext.onCreate assigns it to the
     * HTTP library's cache path before any request can run.
     */
    public static final String httpCachePath = saveFolder + "/httpCache";
    public static final String imgCachePath = saveFolder + "/imageCache";
    /**
     * All three storage paths sit under saveFolder, so renaming saveFolder moves the HTTP cache,
     * image cache and audio folders together.
     */
    public static final String audioPath = saveFolder + "/audio";

    /**
     * v1接口基地址
     */
    public static final String URL_BASE_V1 = "https://api.newsportal.example/mobile/index.php/";
    /**
     * v2接口基地址
     */
    public static final String URL_BASE_V2 = "https://api.newsportal.example/v2/index.php/";
    /**
     * 网页基地址
     */
    public static final String URL_WAP = "http://m.newsportal.example/";

    /**
     * 应用程序缓存的目录
     */
    public static final String APP_CACHE_DIRNAME = "/cache";
    /**
     * WebView缓存的目录
     */
    public static final String WEBVIEW_CACHE_DIRNAME = "/webviewCache";
    /**
     * 申请SD卡读写的requestCode
     */
    public static final int CODE_FOR_WRITE_EXTERNAL_STORAGE_PERMISSION = 0x01;
    /**
     * The default and active templates are served over http and the second default template over
     * https; any code that loads them must allow both schemes.
     */
    public static final String DEFAULT_NEWS_TEMPLATE_URL =
            "http://static.newsportal.example/app_template/default.html";
    public static final String DEFAULT_NEWS_TEMPLATE_URL2 =
            "https://static.newsportal.example/app_template/default2.html";
    public static final String DEFAULT_ACTIVE_TEMPLATE_URL =
            "http://static.newsportal.example/app_template/active.html";

    /**
     * 设备的类型 iphone or android
     */
    public static final String DEVICE_TYPE = "android";
    // 用户相关
    public static final String URL_LOGIN_SUBMIT = URL_BASE_V2 + "user/login";
    public static final String URL_REGISTER_SUBMIT = URL_BASE_V2 + "user/register";
    public static final String URL_GET_SMS_CODE = URL_BASE_V2 + "user/get_sms_code";
    public static final String URL_RESET_PASSWORD = URL_BASE_V2 + "user/reset_password";
    public static final String URL_CHANGE_USER_PASSWORD = URL_BASE_V2 + "user/change_password";
    public static final String URL_GET_USER_INFO = URL_BASE_V2 + "user/get_info";
    public static final String URL_GET_AWARD = URL_BASE_V2 + "user/award_list";
    public static final String URL_GET_FAVORITE = URL_BASE_V2 + "user/favorite";
    public static final String URL_GET_HISTORY = URL_BASE_V2 + "user/history";
    public static final String URL_GET_HITTOP = URL_BASE_V2 + "user/report";
    public static final String URL_UPLOAD_USER_HEAD = URL_BASE_V2 + "user/upload_head";
    public static final String URL_GET_REVIEW = URL_BASE_V2 + "user/news_review";
    public static final String URL_GET_SCORE_LIST = URL_BASE_V2 + "user/get_member_score_record";
    public static final String URL_GET_MEMBER_INFO = URL_BASE_V2 + "user/get_member_info";
    public static final String URL_SET_USER_INFO = URL_BASE_V2 + "user/change_data";
    // 新闻相关
    public static final String URL_GET_MAIN_NEWS = URL_BASE_V2 + "news/get_list";
    /**
     * The news list and news content endpoints share the "news/" path prefix under the same V2
     * base.
     */
    public static final String URL_GET_NEWS_CONTENT = URL_BASE_V2 + "news/get_content";
    // 启动页广告
    public static final String URL_GET_START_SCREEN_ADVERT = URL_BASE_V2 + "advert/start_screen";
    public static final String URL_ADD_NEWS_LIKE = URL_BASE_V2 + "like";
    public static final String URL_ADD_NEWS_STAR = URL_BASE_V2 + "favorite";
    public static final String URL_REMOVE_NEWS_LIKE = URL_BASE_V2 + "like";
    public static final String URL_REMOVE_NEWS_STAR = URL_BASE_V2 + "favorite/remove";
    public static final String URL_GET_SUBJECT = URL_BASE_V2 + "subject/get_list";
    public static final String URL_GET_SUBJECT_CONTENT = URL_BASE_V2 + "subject/get_content";
    // 扫码
    public static final String URL_GET_SCAN_CODE = URL_BASE_V2 + "scan_code";
    public static final String URL_GET_VOTE = URL_BASE_V2 + "vote";
    public static final String URL_GET_VOTE2 = URL_BASE_V2 + "vote2";
    public static final String URL_GET_SIGNUP = URL_BASE_V2 + "signup";
    public static final String URL_SUBMIT_VOTE = URL_BASE_V2 + "vote/comment";
    public static final String URL_SUBMIT_VOTE2 = URL_BASE_V2 + "vote2/comment";
    public static final String URL_GET_SIGNUP_RECORD = URL_BASE_V2 + "signup/get_signup_record";
    public static final String URL_SUBMIT_SIGNUP = URL_BASE_V2 + "signup/comment";
    public static final String URL_GET_NEWS_COMMENT = URL_BASE_V2 + "review/get_reviews";
    public static final String URL_SUBMIT_NEWS_COMMENT = URL_BASE_V2 + "review/comment";
    public static final String URL_GET_GAME_LIST = URL_BASE_V2 + "game";
    public static final String URL_GET_SIGN_STATUS = URL_BASE_V2 + "integral/sign_status";
    public static final String URL_USER_SIGN = URL_BASE_V2 + "integral/sign";
    public static final String URL_GET_MENUS = URL_BASE_V2 + "menus";
    public static final String URL_SEARCH_NEWS = URL_BASE_V2 + "search/index";
    public static final String URL_CHECK_VERSION_UPGRADE = URL_BASE_V2 + "upgrade";
    public static final String URL_GET_USER_SIGNUP = URL_BASE_V2 + "signup/user_signup";
    public static final String URL_UPLOAD_SIGNUP_IMAGE = URL_BASE_V2 + "signup_img/upload";
    public static final String URL_SHARE_ARTICLE = URL_BASE_V2 + "integral/share";
    public static final String URL_GET_NEWS_RELEVANT = URL_BASE_V2 + "relevant/get_news_relevants";
    public static final String URL_GET_REDPACKET_INFO = URL_BASE_V2 + "choujiang/get_info";
    public static final String URL_DO_OPEN_REDPACKET = URL_BASE_V2 + "choujiang/luckdraw_handle";
    public static final String URL_GET_FACILITATE = URL_BASE_V2 + "convenience";
    public static final String URL_RECORD_APP_OPEN = URL_BASE_V2 + "access/open";
    public static final String URL_RECORD_NOTICE_OPEN = URL_BASE_V2 + "push/record";
    public static final String URL_GET_SUBMIT_REPORT = URL_BASE_V2 + "report/submit";
    public static final String URL_GET_ACTIVE_LIST = URL_BASE_V2 + "activity/get_list";
    public static final String URL_GET_ACTIVE_DETAIL = URL_BASE_V2 + "activity/get_content";
    /**
     * The general list page size and the main news page size are separate constants, so either can
     * change without affecting the other, although both are 15 now.
     */
    public static final int DEFAULT_PAGE_SIZE = 15;
    public static final int MAIN_NEWS_PAGE_SIZE = 15;
    public static final String LIST_SLIDER_NEWS_COVER_IMAGE_SUFFIX = "!w800";
    public static final String LIST_NEWS_COVER_IMAGE_SUFFIX = "!w360";
    public static final String NEWS_MENU_FILE = "menu_file";
    public static final String NEWS_MENU_STRING = "menu_string";
    /**
     * AppContext's push click handler opens the subject screen when a notice's numeric type equals
     * SUBJECT_NEWS_TYPE (2). Otherwise it passes COMMON_NEWS_TYPE (1) as news_type to the news
     * screen.
     */
    public static final int COMMON_NEWS_TYPE = 1;
    public static final int SUBJECT_NEWS_TYPE = 2;
    public static final int SHAKE_SPEED_SHRESHOLD = 45; //设定检测加速度的阈值
    public static final int SHAKE_INTERVAL_TIME = 50; //两次检测的时间间隔
    /**
     * Both action strings carry the application package as a prefix, which keeps them distinct
     * from broadcast actions defined by other apps.
     */
    public static final String INTENT_ACTION_RECEIVE_NOTICE = "com.caltemex.liaowang.RECEIVE_NOTICE";
    public static final String INTENT_ACTION_CLICK_RECEIVE_NOTICE = "com.caltemex.liaowang.CLICK_RECEIVE_NOTICE";
}
