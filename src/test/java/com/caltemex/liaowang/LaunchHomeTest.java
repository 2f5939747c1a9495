/*
 * Drives the launch and home screens under Robolectric: each test builds activities with
 * Robolectric.buildActivity(...).setup(), acts on them with clicks, scroll calls and key events,
 * then checks the intents they start and what the stub servers recorded. StubServers.reset() runs
 * before every test, so a test can edit a stub table (splash, adverts, menus) and only that test
 * sees it. A table edited mid-test changes what activities built after the edit receive. Helpers
 * build the splash intent from the server's advert, start MainActivity, find the first tab's list
 * through the fragment manager, and step a drawer's slide.
 */
package com.caltemex.liaowang;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caltemex.liaowang.ui.activity.ActiveListActivity;
import com.caltemex.liaowang.ui.activity.BrowserActivity;
import com.caltemex.liaowang.ui.activity.FavortiteActivity;
import com.caltemex.liaowang.ui.activity.LoginActivity;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.ui.activity.NewsActivity;
import com.caltemex.liaowang.ui.activity.SplashActivity;
import com.caltemex.liaowang.ui.activity.StartActivity;
import com.caltemex.liaowang.ui.activity.SubjectActivity;
import com.caltemex.liaowang.ui.fragment.MainItemFragment;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.caltemex.liaowang.widget.SliderLayout;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jakarta.mail.internet.MimeMessage;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and home: start screen, splash advert, home feed, drawers and exit, upgrade, crash report. */
@RunWith(RobolectricTestRunner.class)
public class LaunchHomeTest {
    /**
     * The Robolectric application, used for intents, the package manager and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Tests below edit stub tables in place, so each test starts again from the stub data.
        StubServers.reset();
    }

    /** J1: menus cached, advert fetched, access/open recorded, SplashActivity opened with the advert. */
    @Test
    public void launchOpensSplashWithLiveAdvertElseMain() {
        // The package's launcher intent, so StartActivity receives the same intent a home-screen
        // tap sends.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // While the first stub advert is live, the activity StartActivity starts next must be
        // SplashActivity.
        Intent next = Ui.waitForStarted(start, 15000);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The advert travels as a JSON string in "splash_data"; it is parsed back so single fields
        // can be compared.
        JsonObject splash = JsonUtil.toBean(JsonObject.class, next.getStringExtra("splash_data"));
        assertEquals("http://m.newsapp.example/adv/splash.html", splash.get("url").getAsString());
        assertEquals(3000, splash.get("stop_time").getAsInt());
        // Menus end up cached in preference file "menu_file" under key "menu_string"; a known menu
        // title shows the cache was written.
        assertTrue(Ui.waitFor(5000, () -> String.valueOf(PreferenceHelper.readString(app, "menu_file", "menu_string")).contains("头条")));
        // Exactly one open is recorded in the stub "opens" table, and it reports device "android".
        assertTrue(Ui.waitFor(5000, () -> StubServers.table("opens").size() == 1));
        assertEquals("android", StubServers.table("opens").get(0).getAsJsonObject().get("device").getAsString());
        // StartActivity finishes itself once it has handed off.
        assertTrue(Ui.waitFor(5000, start::isFinishing));

        // 广告关闭：直接进入主界面
        StubServers.table("splash").get(0).getAsJsonObject().addProperty("status", "0");
        // A fresh StartActivity is built after the edit, so it fetches the changed advert row
        // instead of reusing the earlier instance.
        start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        next = Ui.waitForStarted(start, 15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J2: the advert shows with the countdown; timeout, skip and a tap on the advert each move on. */
    @Test
    public void splashCountsDownAndOpensMainOrAdvert() {
        // startSplash only returns once the label reads "跳过 3", which matches the advert's
        // stop_time of 3000.
        SplashActivity splash = startSplash();
        TextView skip = splash.findViewById(R.id.btn_splash_jumpto);
        // When the label reaches "跳过 2" the countdown is running; once it ends, MainActivity
        // starts with no tap.
        assertTrue(Ui.waitFor(3000, () -> "跳过 2".equals(skip.getText().toString())));
        Intent next = Ui.waitForStarted(splash, 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splash = startSplash();
        // Skip does not wait for the countdown: MainActivity is already started and the splash is
        // finishing.
        splash.findViewById(R.id.btn_splash_jumpto).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        splash = startSplash();
        splash.findViewById(R.id.iv_splash_image).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity(); // 最后打开的在最前：主界面先开，浏览器盖在上面
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://m.newsapp.example/adv/splash.html", browser.getStringExtra(BrowserActivity.BROWSER_URL_KEY));
        // The second call to getNextStartedActivity yields the MainActivity that was started
        // before the browser.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // 只有背景图，且它载不下来：倒计时照样开始，到时进入主界面
        JsonObject advert = StubServers.table("splash").get(0).getAsJsonObject();
        // With pic_url empty, bg_url is the only image the splash has to show.
        advert.addProperty("pic_url", "");
        advert.addProperty("bg_url", "http://static.newsportal.example/index.php/gone.png");
        // Built without startSplash, so nothing checks the countdown label here; the test only
        // requires that MainActivity still follows.
        splash = Robolectric.buildActivity(SplashActivity.class, splashIntent()).setup().get();
        assertEquals(MainActivity.class.getName(), Ui.waitForStarted(splash, 10000).getComponent().getClassName());
    }

    /** SplashActivity as StartActivity opens it, with the server's advert as splash_data. */
    private Intent splashIntent() {
        // The splash table is read at call time, so edits made earlier in a test show up in the
        // intent.
        return new Intent(app, SplashActivity.class).putExtra("splash_data", StubServers.table("splash").get(0).toString());
    }

    /**
     * Waits up to 10000 ms for the label "跳过 3", so callers start from a countdown that has
     * already begun.
     */
    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent()).setup().get();
        TextView skip = splash.findViewById(R.id.btn_splash_jumpto);
        assertTrue(Ui.waitFor(10000, () -> "跳过 3".equals(skip.getText().toString())));
        return splash;
    }

    /** J3: one tab per menu; the first tab lists slider and rows, loads page 2 at the bottom, opens a row. */
    @Test
    public void homeFeedListsPagesAndOpensArticle() {
        // Set before MainActivity starts, so the first feed page already carries the bad colour
        // value.
        StubServers.table("adverts").get(0).getAsJsonObject().addProperty("title_color", "橙色");
        MainActivity main = startMain();
        TabLayout tabs = main.findViewById(R.id.pager_tabstrip);
        // One tab per stub menu, three in all; the second one is titled "本地".
        assertTrue(Ui.waitFor(10000, () -> tabs.getTabCount() == 3));
        assertEquals("本地", tabs.getTabAt(1).getText().toString());

        ListView list = firstTabList(main);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Position 0 of the header adapter is the slider header, not a feed row.
        assertTrue(adapter.getView(0, null, list) instanceof SliderLayout);
        assertEquals(16, adapter.getWrappedAdapter().getCount()); // 15 条新闻 + 1 条广告
        // 广告标题颜色写错了：用默认颜色显示
        TextView advTitle = adapter.getView(3, null, list).findViewById(R.id.tv_item_list_main_news_adv_title);
        assertEquals(main.getColor(R.color.text), advTitle.getCurrentTextColor());

        // onScroll with first item 0 and visible count equal to total count reports the last row
        // as visible, which asks for page 2; the count goes from 16 to 17.
        PullToRefreshList refresh = (PullToRefreshList) list.getParent();
        refresh.onScroll(list, 0, list.getCount(), list.getCount());
        assertTrue(Ui.waitFor(10000, () -> adapter.getWrappedAdapter().getCount() == 17));

        // 行 0 新闻 103，行 3 外链 105，行 4 专题 106（行 2 是广告；列表位置要加上幻灯片头）
        shadowOf(list).performItemClick(1);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(103, news.getIntExtra("news_id", 0));
        shadowOf(list).performItemClick(4);
        assertEquals("http://m.newsapp.example/page/105.html",
                shadowOf(main).getNextStartedActivity().getStringExtra(BrowserActivity.BROWSER_URL_KEY));
        shadowOf(list).performItemClick(5);
        Intent subject = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals(1, subject.getIntExtra("subject_id", 0));

        // 下拉刷新：幻灯片换成新的一组页面，旧页面不留在 ViewPager 里（暂停自动翻页，免得翻走旧页）
        SliderLayout slider = (SliderLayout) adapter.getView(0, null, list);
        // The slider's ViewPager holds the pages whose replacement on refresh is checked below.
        ViewPager pager = slider.findViewById(R.id.slider_viewpager);
        assertTrue(Ui.waitFor(5000, () -> pager.getChildCount() > 0));
        // With auto paging paused, the children captured next are still the children at the moment
        // of the refresh.
        slider.onPause();
        // Keeps the current page views so the test can later check that each was detached.
        View[] old = new View[pager.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = pager.getChildAt(i);
        }
        // After the pull-down, new pages must be present and every captured page must have no
        // parent.
        Ui.pullDown(refresh);
        assertTrue(Ui.waitFor(10000, () -> pager.getChildCount() > 0
                && Arrays.stream(old).allMatch(page -> page.getParent() == null)));
    }

    /** J3 error path: no menus from the server shows the empty layout; a tap retries. */
    @Test
    public void homeWithoutMenusShowsErrorAndRetries() {
        // 菜单请求还没回来时错误页已显示，点它重试：两次应答只画一份标签
        MainActivity first = startMain();
        // Holds the empty layout of the first MainActivity, which is tapped before its menus have
        // been drawn.
        EmptyLayout waiting = first.findViewById(R.id.viewpage_empty_layout);
        // Steps the main looper until the layout reports NODATA, capped at 100000 idles so a state
        // that never arrives fails the later assertions instead of hanging.
        for (int i = 0; i < 100000 && waiting.getErrorState() != EmptyLayout.NODATA; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        waiting.performClick();
        TabLayout firstTabs = first.findViewById(R.id.pager_tabstrip);
        assertTrue(Ui.waitFor(10000, () -> firstTabs.getTabCount() == 3));
        // After three tabs appear, the count must stay at 3 for another second, so the first
        // answer and the retry's answer together draw only one set of tabs.
        assertFalse(Ui.waitFor(1000, () -> firstTabs.getTabCount() > 3));
        // Without the cached menus, the next MainActivity depends only on the server table that is
        // emptied below.
        app.getSharedPreferences("menu_file", Context.MODE_PRIVATE).edit().clear().commit(); // 菜单缓存

        // A deep copy keeps the menus so they can be put back after the table is emptied in place.
        JsonArray menus = StubServers.table("menus").deepCopy();
        // The table is emptied element by element because the server answers from this same array.
        while (StubServers.table("menus").size() > 0) {
            StubServers.table("menus").remove(0);
        }
        MainActivity main = startMain();
        EmptyLayout empty = main.findViewById(R.id.viewpage_empty_layout);
        // An empty menu answer leaves the empty layout in NODATA.
        assertTrue(Ui.waitFor(10000, () -> empty.getErrorState() == EmptyLayout.NODATA));

        StubServers.table("menus").addAll(menus);
        // Once the menus are back, a tap on the empty layout retries; tabs appear and the layout
        // switches to HIDE_LAYOUT.
        empty.performClick();
        TabLayout tabs = main.findViewById(R.id.pager_tabstrip);
        assertTrue(Ui.waitFor(10000, () -> tabs.getTabCount() == 3));
        assertEquals(EmptyLayout.HIDE_LAYOUT, empty.getErrorState());
    }

    /** J4: title-bar buttons open the drawers; menu items open their screens; back twice exits. */
    @Test
    public void drawersOpenScreensAndBackTwiceExits() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout_main);
        // The left title-bar image opens the left drawer; settled steps the slide until it is
        // open.
        main.findViewById(R.id.iv_titlebar_left_image).performClick();
        assertTrue(settled(drawer, Gravity.LEFT));
        main.findViewById(R.id.iv_titlebar_right_image).performClick();
        // Opening the right drawer leaves the left one closed.
        assertTrue(settled(drawer, Gravity.RIGHT) && !drawer.isDrawerOpen(Gravity.LEFT));

        // The activities entry needs no login and opens ActiveListActivity directly.
        main.findViewById(R.id.rl_main_item_active).performClick();
        assertEquals(ActiveListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.rl_main_item_favorite).performClick();
        // Logged out, favourites open LoginActivity with FavortiteActivity's canonical name as the
        // callback to continue to.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(FavortiteActivity.class.getCanonicalName(), login.getStringExtra(LoginActivity.CALLBACK_NAME_KEY));
        Ui.logIn("13800000001");
        // After Ui.logIn, the same tap goes straight to FavortiteActivity.
        main.findViewById(R.id.rl_main_item_favorite).performClick();
        assertEquals(FavortiteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, shows the toast and leaves the activity running; the
        // second one finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** J27: the newer version on the server is offered; "立即更新" downloads the APK and opens the installer. */
    @Test
    public void upgradeOffersNewVersionAndInstallsDownload() throws Exception {
        // The permission is granted before MainActivity starts, so the download can write the APK.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        // The upgrade dialog appears on its own once MainActivity starts, with no user action.
        assertTrue(Ui.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 2.0.0", shadowOf(dialog).getTitle().toString());
        // The stub records the upgrade request as a GET over https.
        assertTrue(StubServers.request("upgrade").startsWith("GET https"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A single-element array lets the lambda keep what it finds; each poll takes the next
        // started intent, keeps it only if it is ACTION_VIEW, and drops any other.
        Intent[] install = new Intent[1];
        assertTrue(Ui.waitFor(10000, () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        }));
        // The installer intent carries the APK MIME type, and the file at its data path holds the
        // stub's body "stub apk".
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("stub apk", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
    }

    /** J29: an uncaught exception mails the report and shows the exit dialog over the top activity. */
    @Test
    public void crashMailsReportAndShowsDialog() throws Exception {
        // The SplashActivity built here is the top activity for the crash dialog.
        Robolectric.buildActivity(SplashActivity.class, splashIntent()).setup(); // 栈顶页面，对话框显示在它上面
        // The exception goes straight to whatever default handler is installed, on the test
        // thread, instead of being thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("boom"));
        // GreenMail waits up to 10000 ms for one incoming message.
        assertTrue(StubServers.greenMail().waitForIncomingEmail(10000, 1));
        MimeMessage mail = StubServers.greenMail().getReceivedMessages()[0];
        assertTrue(mail.getSubject().contains("崩溃报告"));
        assertTrue(String.valueOf(mail.getContent()).contains("IllegalStateException: boom"));
        assertEquals("系统发生异常，准备退出！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Robolectric draws nothing: step the drawer's slide (computeScroll) until the drawer is open. */
    private static boolean settled(DrawerLayout drawer, int gravity) {
        // Each poll advances the drawer's slide by one computeScroll step and then checks whether
        // the drawer is open.
        return Ui.waitFor(2000, () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity);
        });
    }

    /**
     * Starts MainActivity with an explicit intent; callers wait for whatever they need on it.
     */
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The first tab's list once its first page has arrived. */
    private static ListView firstTabList(MainActivity main) {
        // A holder array, because the lambda cannot assign a local.
        ListView[] list = new ListView[1];
        assertTrue(Ui.waitFor(10000, () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only the MainItemFragment whose menu id argument is 1 counts, and only once its
                // view exists.
                if (f instanceof MainItemFragment && f.getArguments().getInt(MainItemFragment.MENU_ITEM_ID_KEY) == 1
                        && f.getView() != null) {
                    PullToRefreshList refresh = f.getView().findViewById(R.id.list_refresh_list);
                    list[0] = refresh.getRefreshView();
                }
            }
            // The header wrapper alone is not enough: the wrapped adapter must also be set before
            // the list counts as loaded.
            return list[0] != null && list[0].getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list[0].getAdapter()).getWrappedAdapter() != null;
        }));
        return list[0];
    }
}
