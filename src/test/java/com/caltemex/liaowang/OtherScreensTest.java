/*
 * Drives secondary screens under Robolectric: the WebView bridge, search, activities, convenience
 * links, games, settings and push messages. Each test builds an activity and acts on it through
 * bridge JSON sent with Ui.prompt, list and view clicks, or a UMessage handed to the push handler.
 * It then checks started intents, WebView loads, toasts, dialogs and notifications. setUp resets
 * the stub servers and zeroes PushHelper's static sReceivedMsgCount. Tests that push more than one
 * foreground message zero that count again before each message.
 */
package com.caltemex.liaowang;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltemex.liaowang.bean.SearchList;
import com.caltemex.liaowang.ui.activity.AboutUsActivity;
import com.caltemex.liaowang.ui.activity.ActiveDetailActivity;
import com.caltemex.liaowang.ui.activity.ActiveListActivity;
import com.caltemex.liaowang.ui.activity.BrowserActivity;
import com.caltemex.liaowang.ui.activity.FacilitateActivity;
import com.caltemex.liaowang.ui.activity.GameListActivity;
import com.caltemex.liaowang.ui.activity.ImagePreviewActivity;
import com.caltemex.liaowang.ui.activity.LoginActivity;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.ui.activity.NewsActivity;
import com.caltemex.liaowang.ui.activity.SearchActivity;
import com.caltemex.liaowang.ui.activity.SettingActivity;
import com.caltemex.liaowang.ui.activity.SubjectActivity;
import com.caltemex.liaowang.ui.dialog.CustomDialog;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21–J26, J28: browser bridge, search, activities, convenience, games, settings, push notices. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    /**
     * Assigned in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        StubServers.reset();
        // Read after the reset so every test gets the current application.
        app = RuntimeEnvironment.getApplication();
        // 计数是静态的，只有收到的第一条消息走前台对话框
        ReflectionHelpers.setStaticField(PushHelper.class, "sReceivedMsgCount", 0);
    }

    @Test
    public void browserBridgeAndArticleLink() {
        // The browser is opened the same way the home feed opens an external link.
        Intent intent = new Intent(app, BrowserActivity.class)
                .putExtra(BrowserActivity.BROWSER_URL_KEY, "http://m.newsapp.example/page/105.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_webview);
        // On setup the WebView loads the URL from the intent.
        assertEquals("http://m.newsapp.example/page/105.html", shadowOf(web).getLastLoadedUrl());

        // 未登录时打开用户中心 → 登录页
        Ui.prompt(web, "{\"method\":\"openUserCenter\",\"types\":[\"function\"],\"args\":[0]}");
        // Bridge calls are JSON with method, types and args; a "function" arg is a callback id,
        // here 0. Called while logged out, openUserCenter starts LoginActivity for result with
        // WEBVIEW_LOGIN_REQUEST_CODE.
        ShadowActivity.IntentForResult login = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginActivity.WEBVIEW_LOGIN_REQUEST_CODE, login.requestCode);

        Ui.prompt(web, "{\"method\":\"userLogin\",\"types\":[\"string\",\"string\",\"function\"],"
                + "\"args\":[\"13800000001\",\"123456\",2]}");
        // userLogin with phone, password and callback id 2 logs the app in and sends a POST over
        // https to user/login.
        assertTrue(Ui.waitFor(10000, () -> AppContext.getInstance().isLogin()));
        assertEquals("POST https", StubServers.request("user/login"));
        Ui.prompt(web, "{\"method\":\"getUserInfo\",\"types\":[\"function\"],\"args\":[1]}");
        // Callback id 1 from getUserInfo comes back as "javascript:AJI.callback(1,false,{...})"
        // carrying user_id "1".
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:AJI.callback(1,false,{") && js.contains("\"user_id\":\"1\""));

        Ui.prompt(web, "{\"method\":\"showImagePreview\",\"types\":[\"number\",\"object\"],"
                + "\"args\":[1,[\"http://static.newsportal.example/img/a.png\",\"http://static.newsportal.example/img/b.png\"]]}");
        // showImagePreview with index 1 and two URLs opens ImagePreviewActivity with both image
        // URLs.
        Intent preview = shadowOf(browser).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getStringArrayExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES).length);

        // 文章链接不进浏览器，进新闻页
        browser.showBrowserActivity(null, "http://m.newsapp.example/news/102.html");
        // The id 102 comes from the "/news/102.html" path, and the link opens NewsActivity, not
        // BrowserActivity.
        assertNews(shadowOf(browser).getNextStartedActivity(), 102);
    }

    @Test
    public void searchFindsAndOpensNews() {
        // Built with no intent, so the first request carries no keyword.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // 打开时的请求没有关键词，服务器拒绝：显示可点重试的错误页，不一直转圈
        EmptyLayout empty = search.findViewById(R.id.list_empty_layout);
        assertTrue(Ui.waitFor(10000, () -> empty.getErrorState() == EmptyLayout.NODATA));
        // With the keyword field empty, a search tap only shows a toast.
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.et_keyword)).setText("沈阳");
        search.findViewById(R.id.iv_search).performClick();
        ListView list = Ui.findList(search.getWindow().getDecorView());
        // Searching "沈阳" lists three results.
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(list) == 3));
        // Item positions are offset by the header count; the results are ids 102, 201 and 202 in
        // that order.
        int header = list.getHeaderViewsCount();
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[]{102, 201, 202}[i], ((SearchList.SearchBean) list.getItemAtPosition(header + i)).getId());
        }
        // header + 2 is the third result, id 202.
        list.performItemClick(null, header + 2, 0);
        assertNews(shadowOf(search).getNextStartedActivity(), 202);
    }

    @Test
    public void activityListOpensDetailThatReadsContent() {
        ActiveListActivity activeList = Robolectric.buildActivity(ActiveListActivity.class).setup().get();
        ListView lv = Ui.findList(activeList.getWindow().getDecorView());
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(lv) == 2));
        // The first row, after the headers, is activity id 1.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent next = shadowOf(activeList).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(ActiveDetailActivity.ACTIVE_ID_KEY, 0));

        // The detail screen is built from the exact intent the list started.
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class, next).setup().get();
        WebView web = detail.getWebView();
        // The detail loads a fixed template page, and the content arrives through the bridge
        // instead.
        assertTrue(Ui.waitFor(10000, () -> "http://static.newsapp.example/app_template/active.html"
                .equals(shadowOf(web).getLastLoadedUrl())));
        Ui.prompt(web, "{\"method\":\"getArticleContent\",\"types\":[\"function\",\"function\"],\"args\":[0,1]}");
        String js = shadowOf(web).getLastLoadedUrl();
        // getArticleContent takes two callback ids; callback 0 receives the article, which
        // contains "全民读书月".
        assertTrue(js, js.startsWith("javascript:AJI.callback(0,false,{") && js.contains("全民读书月"));

        // 活动不存在：加载页换成可点重试的错误页
        ActiveDetailActivity gone = Robolectric.buildActivity(ActiveDetailActivity.class,
                new Intent(next).putExtra(ActiveDetailActivity.ACTIVE_ID_KEY, 99)).setup().get();
        // The same intent with id 99 names no existing activity, so the loading layout switches to
        // NODATA.
        EmptyLayout empty = gone.findViewById(R.id.el_active_loading);
        assertTrue(Ui.waitFor(10000, () -> empty.getErrorState() == EmptyLayout.NODATA));
    }

    @Test
    public void convenienceItemOpensItsLink() {
        FacilitateActivity facilitate = Robolectric.buildActivity(FacilitateActivity.class).setup().get();
        AbsListView grid = facilitate.findViewById(R.id.query_gridview);
        // Three convenience items; the click uses position 1 and id 1, the second item.
        assertTrue(Ui.waitFor(10000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
        grid.performItemClick(null, 1, 1);
        assertBrowser(shadowOf(facilitate).getNextStartedActivity(), "http://m.newsapp.example/service/bus.html");
    }

    @Test
    public void leftMenuGameItemReachesGamesThatOpenTheGame() {
        // Logged in before MainActivity starts; the game URL below then carries user_id=1.
        Ui.logIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_main_item_game).performClick();
        Intent next = Ui.waitForStarted(main, 5000);
        assertEquals(GameListActivity.class.getName(), next.getComponent().getClassName());

        GameListActivity games = Robolectric.buildActivity(GameListActivity.class, next).setup().get();
        ListView lv = Ui.findList(games.getWindow().getDecorView());
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(lv) == 2));
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        assertBrowser(shadowOf(games).getNextStartedActivity(), "http://m.newsapp.example/game/1.html?user_id=1");
    }

    @Test
    public void settingsUpgradeCheckPrivacyAndAboutUs() {
        // 服务器上的版本不比本机新：手动检查更新只提示已是最新
        StubServers.table("upgrade").get(0).getAsJsonObject().addProperty("version_code", BuildConfig.VERSION_CODE);
        // The stub's version_code now equals this build's, so the check finds nothing newer.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_setting_upgrade).performClick();
        assertTrue(Ui.waitFor(10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // A toast only; no upgrade dialog is shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        settings.findViewById(R.id.ll_setting_privacy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // The privacy entry opens the browser on an https page titled "隐私政策".
        assertBrowser(privacy, "https://static.newsapp.example/app/privacy.html");
        assertEquals("隐私政策", privacy.getStringExtra(BrowserActivity.BROWSER_TITLE_KEY));

        settings.findViewById(R.id.ll_setting_aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushInForegroundShowsNoticeDialog() {
        // AboutUsActivity is the foreground activity the notice dialog appears over.
        AboutUsActivity top = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        push("m201", "201", "1");
        // The dialog shows the title of stub news 201, copied into the message by push.
        CustomDialog open = noticeDialog();
        assertEquals("沈阳地铁新线开通运营", ((TextView) open.findViewById(R.id.tv_message)).getText().toString());
        open.findViewById(R.id.btn_positiveButton).performClick();
        // Positive opens news 201 from the top activity, and UTrack records m201 as clicked.
        assertNews(shadowOf(top).getNextStartedActivity(), 201);
        assertEquals("m201", UTrack.getInstance(app).getLastClickedId());

        // Zeroed again so the next message also takes the foreground dialog path.
        ReflectionHelpers.setStaticField(PushHelper.class, "sReceivedMsgCount", 0);
        push("m202", "202", "1");
        CustomDialog ignore = noticeDialog();
        ignore.findViewById(R.id.btn_negativeButton).performClick();
        // Negative records m202 as dismissed and starts nothing.
        assertEquals("m202", UTrack.getInstance(app).getLastDismissedId());
        assertEquals(null, shadowOf(top).getNextStartedActivity());

        // 消息没有类型：按普通新闻打开
        ReflectionHelpers.setStaticField(PushHelper.class, "sReceivedMsgCount", 0);
        // An empty type still opens NewsActivity, with news_type set to
        // AppConfig.COMMON_NEWS_TYPE.
        push("m203", "201", "");
        noticeDialog().findViewById(R.id.btn_positiveButton).performClick();
        Intent untyped = shadowOf(top).getNextStartedActivity();
        assertNews(untyped, 201);
        assertEquals(AppConfig.COMMON_NEWS_TYPE, untyped.getIntExtra("news_type", 0));
    }

    @Test
    public void pushInBackgroundPostsNotificationWhoseTapOpensIt() throws PendingIntent.CanceledException {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes reported, the push handler sees the app in the background and
        // posts notifications instead of dialogs.
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        Notification news = posted("m102", "102", "1");
        assertEquals("沈阳浑河两岸夜景升级", shadowOf(news).getContentTitle().toString());

        assertNews(tap(news), 102);
        // Type "2" opens SubjectActivity with subject_id 1.
        Intent subject = tap(posted("s1", "1", "2"));
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals(1, subject.getIntExtra("subject_id", 0));
        // An id that is a URL, with type "1", opens the browser on that URL.
        assertBrowser(tap(posted("l1", "http://m.newsapp.example/page/105.html", "1")),
                "http://m.newsapp.example/page/105.html");
        assertNews(tap(posted("m103", "103", "")), 103); // 没有类型：按普通新闻
    }

    /** 推送服务把一条消息（指向 id、type 的新闻、专题或链接）交给应用 */
    private void push(String msgId, String id, String type) {
        // Builds the message with its id and the "id" and "type" extras.
        UMessage msg = new UMessage();
        msg.msg_id = msgId;
        msg.extra.put("id", id);
        msg.extra.put("type", type);
        // The title is copied from the stub news row whose id matches; with no match, the title
        // keeps UMessage's own value.
        for (com.google.gson.JsonElement n : StubServers.table("news")) {
            if (n.getAsJsonObject().get("id").getAsString().equals(id)) {
                msg.title = n.getAsJsonObject().get("title").getAsString();
            }
        }
        // The message goes to the handler PushAgent has registered.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, msg);
    }

    private static CustomDialog noticeDialog() {
        // Waits up to 3000 ms for the latest dialog to be a showing CustomDialog.
        assertTrue(Ui.waitFor(3000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /** 后台收到一条消息，返回它显示的那条通知 */
    private Notification posted(String msgId, String id, String type) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the single notification checked below belongs to this message.
        manager.cancelAll();
        push(msgId, id, type);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** 点击通知，如系统那样发送它的 contentIntent：先打开应用，再打开消息指向的页面 */
    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending contentIntent does what a tap on the notification does.
        notification.contentIntent.send();
        // Idling the main looper lets the launches run before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity(); // 最后启动的
        // Cleared so the next tap's read starts from an empty record.
        shadowOf(app).clearNextStartedActivities();
        return opened;
    }

    private static void assertNews(Intent intent, int id) {
        // Checks both the target activity and the "news_id" extra.
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("news_id", 0));
    }

    private static void assertBrowser(Intent intent, String url) {
        // Checks both the target activity and the URL extra.
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(BrowserActivity.BROWSER_URL_KEY));
    }
}
