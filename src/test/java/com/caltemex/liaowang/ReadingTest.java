/*
 * Drives the app's reading screens under Robolectric against the stub servers, which are reset
 * before every test. Most tests open NewsActivity with the extras the app puts and wait for its
 * WebView to load the template. They then play the page by sending JSON bridge calls through
 * Ui.prompt and read each answer back from the last loaded javascript:AJI.callback url. The other
 * tests start CommentActivity, SubjectActivity, RedPacketActivity, ImagePreviewActivity and
 * U2PlayerActivity, either directly or from the intent the previous screen recorded. They then
 * check views, toasts and the stub tables the app wrote.
 */
package com.caltemex.liaowang;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caltemex.liaowang.bean.NewsReviewList;
import com.caltemex.liaowang.ui.activity.CommentActivity;
import com.caltemex.liaowang.ui.activity.ImagePreviewActivity;
import com.caltemex.liaowang.ui.activity.NewsActivity;
import com.caltemex.liaowang.ui.activity.RedPacketActivity;
import com.caltemex.liaowang.ui.activity.SubjectActivity;
import com.caltemex.liaowang.ui.activity.U2PlayerActivity;
import com.caltemex.liaowang.widget.HackyViewPager;
import com.caltemex.liaowang.widget.listview.PullToRefreshList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utovr.player.UVMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading jobs (J5-J12): the article page and its bridge, comments, subjects, votes and sign-ups,
 * share, red packet, image preview and the VR player, each started the way the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * Types of the two trailing callback indices that most bridge calls take, so "0,1" as the last
     * args hands the page functions 0 and 1.
     */
    private static final String FN2 = "\"function\",\"function\"";

    /**
     * Runs before each test so one test's writes cannot shift another's counts, such as the single
     * row expected in table("likes").
     */
    @Before
    public void setUp() {
        StubServers.reset();
    }

    /** Opens a news item with the extras BaseActivity.showNewsActivity puts and waits for the template page. */
    private static NewsActivity openNews(int id, int type) {
        // The same two extras the app puts; the test passes them rather than going through
        // BaseActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
        intent.putExtra("news_id", id);
        intent.putExtra("news_type", type);
        NewsActivity activity = Ui.start(NewsActivity.class, intent);
        // Fails the test if nothing loads within 15 s, so later prompt calls never reach a page
        // that was never loaded.
        assertTrue(Ui.waitFor(15000, () -> url(activity) != null));
        return activity;
    }

    private static String url(NewsActivity activity) {
        // Only the most recent loadUrl is kept, so this shows the template address first and then
        // each callback url in turn; that is what the polling helpers rely on.
        return shadowOf(activity.getWebView()).getLastLoadedUrl();
    }

    /** Plays the page: one bridge call sent through the chrome client's prompt; types and args are JSON list items. */
    private static String page(NewsActivity activity, String method, String types, String args) {
        // Example: method getComment with types "\"number\",\"function\",\"function\"" and args
        // "3,5,6" becomes
        // {"method":"getComment","types":["number","function","function"],"args":[3,5,6]}. Both
        // lists are pasted raw, so string args must carry their own quotes.
        return Ui.prompt(activity.getWebView(),
                "{\"method\":\"" + method + "\",\"types\":[" + types + "],\"args\":[" + args + "]}");
    }

    /** Waits until the page's callback with this index has been called, and returns its url. */
    private static String callback(NewsActivity activity, int index) {
        // The trailing comma keeps index 1 from matching a url for callback 10 or 11.
        String head = "javascript:AJI.callback(" + index + ",";
        assertTrue(Ui.waitFor(10000, () -> url(activity).startsWith(head)));
        return url(activity);
    }

    /** The (single) value handed to the page's callback. */
    private static JsonElement arg(String callbackUrl) {
        // Takes the text between the second comma and the last ')': for
        // "javascript:AJI.callback(4,false,2);" this parses to 2. The first two items must hold no
        // comma, but the value itself may, since the end is found from the right.
        return JsonParser.parseString(callbackUrl.substring(
                callbackUrl.indexOf(',', callbackUrl.indexOf(',') + 1) + 1, callbackUrl.lastIndexOf(')')));
    }

    private static JsonObject info(String callbackUrl) {
        // Vote and signup answers carry their state in an "info" object inside the callback value.
        return arg(callbackUrl).getAsJsonObject().getAsJsonObject("info");
    }

    private static ListView list(Activity activity, int id) {
        // PullToRefreshList wraps the real ListView, so row counts and clicks go to the inner
        // view; its header rows explain the getHeaderViewsCount offsets below.
        return ((PullToRefreshList) activity.findViewById(id)).getRefreshView();
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE give false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void articleContentLikeFavouriteAndFont() {
        // Logs in before opening the article, so the like and favourite calls run as a signed-in
        // user.
        Ui.logIn("13800000001");
        NewsActivity activity = openNews(103, AppConfig.COMMON_NEWS_TYPE);
        // An article of the common type loads the default template page.
        assertEquals("https://static.newsapp.example/app_template/default2.html", url(activity));

        page(activity, "getArticleContent", FN2, "0,1");
        assertTrue(callback(activity, 0).contains("城市公园改造方案公示"));
        // Each server call is also checked for method and scheme as the stub recorded it.
        assertTrue(StubServers.request("news/get_content").startsWith("GET https"));
        // Here the first arg is a number and the callbacks are 5 and 6; only 5 is awaited.
        page(activity, "getComment", "\"number\"," + FN2, "3,5,6");
        callback(activity, 5);
        assertTrue(StubServers.request("review/get_reviews").startsWith("GET https"));

        page(activity, "articleLike", "\"number\"," + FN2, "0,2,3");
        assertEquals(0, arg(callback(activity, 2)).getAsJsonObject().get("code").getAsInt());
        // A successful like must answer code 0, select the like icon and add exactly one row.
        assertTrue(activity.getLikeImageView().isSelected());
        assertEquals(1, StubServers.table("likes").size());

        page(activity, "setFavorite", "\"boolean\",\"function\"", "false,4");
        // The favourite answer is checked as the exact url; the star icon is updated later, hence
        // the wait.
        assertEquals("javascript:AJI.callback(4,false,2);", url(activity));
        assertTrue(Ui.waitFor(5000, () -> activity.getStarImageView().isSelected()));
        assertEquals(103, StubServers.table("favorites").get(0).getAsJsonObject().get("news_id").getAsInt());

        // The title bar's right image opens the font dialog; picking the big font must set the
        // WebView size to 20.
        activity.findViewById(R.id.iv_titlebar_right_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_font_big).performClick();
        assertEquals(20, activity.getWebView().getSettings().getDefaultFontSize());
        // Reloading the properties proves the size of 20 was stored, not only held in the WebView
        // settings.
        AppContext.getInstance().initProperites();
        assertEquals(20, AppContext.getInstance().getProperites().getFontsize());
    }

    @Test
    public void commentsListedPostedAndEmptyRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("news_id", 103);
        intent.putExtra("news_type", AppConfig.COMMON_NEWS_TYPE);
        CommentActivity activity = Ui.start(CommentActivity.class, intent);
        ListView listView = list(activity, R.id.list_refresh_list);
        // The stub starts with two comments for article 103.
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(listView) == 2));

        // Tapping the bottom field opens a dialog with its own input and send button.
        activity.findViewById(R.id.et_review_content).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty input is refused with a toast.
        dialog.findViewById(R.id.tv_review_send).performClick();
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_review_content)).setText("公园里多放些长椅");
        dialog.findViewById(R.id.tv_review_send).performClick();
        // After a post the list reloads to three rows, and the new comment is the first row after
        // the headers.
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(listView) == 3));
        NewsReviewList.NewsReviewBean newest = (NewsReviewList.NewsReviewBean)
                listView.getItemAtPosition(listView.getHeaderViewsCount());
        assertEquals("公园里多放些长椅", newest.getReview_content());
        assertEquals(3, StubServers.table("comments").size());
    }

    @Test
    public void subjectListsItsNewsAndOpensASubjectArticle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class);
        intent.putExtra("subject_id", 1);
        SubjectActivity activity = Ui.start(SubjectActivity.class, intent);
        ListView listView = list(activity, R.id.refreshlist_list);
        // The subject has two news rows.
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(listView) == 2));
        // The adapter counts the header as position 0; its image tag records the uri handed to the
        // image loader.
        View header = listView.getAdapter().getView(0, null, listView);
        assertEquals("http://static.newsportal.example/img/subject1.png", header.getTag(R.id.imageloader_uri));

        // Clicks the first news row, which sits just after the headers.
        listView.performItemClick(null, listView.getHeaderViewsCount(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(301, next.getIntExtra("news_id", 0));
        assertEquals(AppConfig.SUBJECT_NEWS_TYPE, next.getIntExtra("news_type", 0));
        // Opens the subject article with the same extras the click recorded, then reads its
        // content through the bridge.
        NewsActivity news = openNews(301, AppConfig.SUBJECT_NEWS_TYPE);
        page(news, "getArticleContent", FN2, "0,1");
        assertTrue(callback(news, 0).contains("雪道全部开放"));
    }

    @Test
    public void voteAndSignupInThePage() throws IOException {
        Ui.logIn("13800000001");
        NewsActivity activity = openNews(108, AppConfig.COMMON_NEWS_TYPE);
        // submitVote takes the item id, the chosen option as a string and callbacks 0 and 1.
        page(activity, "submitVote", "\"number\",\"string\"," + FN2, "1,\"2\",0,1");
        assertEquals(1, info(callback(activity, 0)).get("is_vote").getAsInt());
        page(activity, "getVote", "\"number\"," + FN2, "1,2,3");
        JsonObject vote = info(callback(activity, 2));
        // After the single vote, the second option's count is 1.
        assertEquals(1, vote.getAsJsonArray("options").get(1).getAsJsonObject().get("num").getAsInt());

        // submitVote2 passes its choices as an array typed "object"; the counts for the first
        // three options come back as 1, 0, 1.
        page(activity, "submitVote2", "\"number\",\"object\"," + FN2, "1,[\"1\",\"3\"],4,5");
        JsonArray options = info(callback(activity, 4)).getAsJsonArray("options");
        assertEquals(1, options.get(0).getAsJsonObject().get("num").getAsInt());
        assertEquals(0, options.get(1).getAsJsonObject().get("num").getAsInt());
        assertEquals(1, options.get(2).getAsJsonObject().get("num").getAsInt());

        // The signup form goes as a JSON object; getSignupWithUser then returns the stored name.
        page(activity, "submitSignup", "\"number\",\"object\"," + FN2,
                "1,{\"name\":\"张三\",\"phone\":\"13900000000\"},6,7");
        assertEquals(1, info(callback(activity, 6)).get("is_signup").getAsInt());
        page(activity, "getSignupWithUser", "\"number\"," + FN2, "1,8,9");
        assertEquals("张三", info(callback(activity, 8)).get("name").getAsString());

        // 报名图片：页面要上传图片 → 选择对话框 → 相册 → 裁剪 → signup_img/upload
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is marked mounted and the storage permissions granted, so the album path below
        // can run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 相机权限请求被打断，结果为空：不拍照，文章页留着
        activity.onRequestPermissionsResult(NewsActivity.CODE_FOR_PERMISSION_TAKE_PHOTO, new String[0], new int[0]);
        // An empty permission result must start nothing and must not close the article.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // uploadImage takes two numbers and callback index 10.
        page(activity, "uploadImage", "\"number\",\"number\",\"function\"", "300,200,10");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(NewsActivity.ACTION_TYPE_ALBUM);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Ui.png(picked);
        // Answers the album pick with a file uri; the activity then starts a crop intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Writes a png where the crop intent's EXTRA_OUTPUT points, then answers RESULT_OK with no
        // data, as a cropper would.
        Ui.png(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        String imageUrl = arg(callback(activity, 10)).getAsString();
        // The url string handed to callback 10 is used as the message, and the stub must hold an
        // upload for it.
        assertNotNull(imageUrl, StubServers.uploaded(imageUrl));
    }

    @Test
    public void shareFromTheBottomBarScores() {
        Ui.logIn("13800000001");
        NewsActivity activity = openNews(103, AppConfig.COMMON_NEWS_TYPE);
        activity.findViewById(R.id.iv_bottom_bar_share).performClick();
        // Passes only once the share row is written and the success toast is shown.
        assertTrue(Ui.waitFor(10000, () -> StubServers.table("shares").size() == 1
                && "分享成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void redPacketShakeDrawsThePrize() {
        Ui.logIn("13800000001");
        // The accelerometer is added before any screen opens, so RedPacketActivity finds it when
        // it registers its listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(accelerometer);
        NewsActivity news = openNews(107, AppConfig.COMMON_NEWS_TYPE);
        // openShake with 1 records a RedPacketActivity start; the test then starts it itself from
        // that intent.
        page(news, "openShake", "\"number\"", "1");
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(RedPacketActivity.class.getName(), next.getComponent().getClassName());

        RedPacketActivity activity = Ui.start(RedPacketActivity.class, next);
        assertTrue(Ui.waitFor(10000, () -> shown(activity, R.id.iv_shake_packet)));
        assertTrue(shadowSensors.hasListener(activity, accelerometer));
        // The first sample at rest sets the baseline for the next one.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 0}).build());
        Ui.waitFor(200, () -> false); // the app times the shake by the real clock (samples 50 ms apart)
        // A jump to 300 on each axis, about 200 ms later, counts as a shake; the packet choice
        // shows at once, with no wait.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{300, 300, 300}).build());
        assertTrue(shown(activity, R.id.ll_select_packet_wrap));

        // Picking the packet and opening the result calls the server; the prize views appear once
        // it answers.
        activity.findViewById(R.id.ll_select_packet_wrap).performClick();
        activity.findViewById(R.id.iv_result_open).performClick();
        assertTrue(Ui.waitFor(10000, () -> shown(activity, R.id.iv_packet_prize)));
        assertTrue(shown(activity, R.id.rl_result_prize));
        JsonObject award = StubServers.table("awards").get(0).getAsJsonObject();
        assertEquals("一等奖", award.get("award_name").getAsString());
    }

    @Test
    public void imagePreviewShowsTheChosenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES, new String[]{
                "http://static.newsportal.example/img/p1.png", "http://static.newsportal.example/img/p2.png"});
        // Index 1 selects the second of the two images, so the counter reads "2/2".
        intent.putExtra("bundle_key_index", 1);
        ImagePreviewActivity activity = Ui.start(ImagePreviewActivity.class, intent);
        HackyViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_img_index)).getText().toString());
        // Both pages exist as pager children, so both can be checked for a loaded bitmap.
        assertEquals(2, pager.getChildCount());
        assertTrue(Ui.waitFor(10000, () -> loaded(pager, 0) && loaded(pager, 1)));
    }

    /**
     * A page counts as loaded only once its photoview holds a BitmapDrawable.
     */
    private static boolean loaded(ViewGroup pager, int child) {
        return ((ImageView) pager.getChildAt(child).findViewById(R.id.photoview)).getDrawable()
                instanceof BitmapDrawable;
    }

    @Test
    public void vrPlayerPlaysPausesAndSeeks() {
        NewsActivity news = openNews(103, AppConfig.COMMON_NEWS_TYPE);
        String video = "http://cache.utovr.com/201508270528174780.m3u8";
        // The url travels as a JSON string, hence the added quotes.
        page(news, "open3DPlayer", "\"string\"", "\"" + video + "\"");
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(video, next.getStringExtra("video_url"));

        U2PlayerActivity activity = Ui.start(U2PlayerActivity.class, next);
        // Reads the activity's mMediaplayer field by reflection to check source, state and
        // position.
        UVMediaPlayer player = ReflectionHelpers.getField(activity, "mMediaplayer");
        assertTrue(Ui.waitFor(5000, () -> video.equals(player.getSource())));
        // The toolbar's first child holds the play button, the seek bar and the time text, at
        // children 0, 1 and 2.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.activity_rlToolbar)).getChildAt(0);
        TextView play = (TextView) bar.getChildAt(0);
        TextView time = (TextView) bar.getChildAt(2);
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals("暂停", play.getText().toString());
        // The time text reads position/duration, so after about a second of play a one-minute
        // video shows "00:01/01:00".
        assertTrue(Ui.waitFor(3000, () -> "00:01/01:00".equals(time.getText().toString())));
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals("播放", play.getText().toString());

        SeekBar seekBar = (SeekBar) bar.getChildAt(1);
        // Calls the bar's own listener around setProgress the way a drag would; afterwards the
        // player sits at 30000 ms, shown as "00:30".
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(30000, player.getCurrentPosition());
        assertEquals("00:30/01:00", time.getText().toString());
    }
}
