package com.caltemex.liaowang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.liaowang.ui.activity.AwardActivity;
import com.caltemex.liaowang.ui.activity.FavortiteActivity;
import com.caltemex.liaowang.ui.activity.FindPassActivity;
import com.caltemex.liaowang.ui.activity.HistoryActivity;
import com.caltemex.liaowang.ui.activity.HittopActivity;
import com.caltemex.liaowang.ui.activity.LoginActivity;
import com.caltemex.liaowang.ui.activity.MainActivity;
import com.caltemex.liaowang.ui.activity.MemberActivity;
import com.caltemex.liaowang.ui.activity.PasswordActivity;
import com.caltemex.liaowang.ui.activity.ProfileActivity;
import com.caltemex.liaowang.ui.activity.RegisterActivity;
import com.caltemex.liaowang.ui.activity.ReviewActivity;
import com.caltemex.liaowang.ui.activity.ScoreActivity;
import com.caltemex.liaowang.ui.activity.SuggestActivity;
import com.caltemex.liaowang.widget.EmptyLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import stubserver.StubServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13–J20: login, register, find/change password, member centre, my lists, daily sign-in, suggestion. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String MOBILE = "13800000001";

    @Before
    public void setUp() {
        StubServers.reset();
    }

    /** KJActivityStack is static: drop this test's activities so toasts don't go to a stale one. */
    @After
    public void tearDown() {
        Activity a;
        while ((a = KJActivityStack.create().topActivity()) != null) {
            KJActivityStack.create().finishActivity(a);
        }
    }

    @Test
    public void j13LoginRefusesEmptyFieldsAndWrongPasswordThenOpensGuardedScreen() {
        // as BaseActivity.showLoginActivity(aty, FavortiteActivity.class) builds it
        Bundle bundle = new Bundle();
        bundle.putString(LoginActivity.CALLBACK_TYPE_KEY, "ACTIVITY");
        bundle.putString(LoginActivity.CALLBACK_NAME_KEY, FavortiteActivity.class.getCanonicalName());
        Activity login = Ui.start(LoginActivity.class, new Intent().putExtras(bundle));

        click(login, R.id.btn_login);
        assertEquals("请输入邮箱/用户名", edit(login, R.id.et_username_login).getError().toString());
        type(login, R.id.et_username_login, MOBILE);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", edit(login, R.id.et_password_login).getError().toString());

        type(login, R.id.et_password_login, "wrong");
        click(login, R.id.btn_login);
        assertTrue(Ui.waitFor(10000, () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(AppContext.getInstance().isLogin());

        type(login, R.id.et_password_login, "123456");
        click(login, R.id.btn_login);
        Intent next = Ui.waitForStarted(login, 10000);
        assertNotNull(next);
        assertEquals(FavortiteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", AppContext.getInstance().getLoginUid());
        assertEquals(MOBILE, AppContext.getInstance().getLoginUser().getMobile());
        assertTrue(login.isFinishing());
        assertEquals("POST https", StubServers.request("user/login")); // 密码不进查询串，走 TLS
    }

    @Test
    public void j14RegisterWithSmsCodeCreatesUserWhoCanLogIn() {
        String mobile = "13900000009";
        Activity reg = Ui.start(RegisterActivity.class, new Intent());
        type(reg, R.id.etp_register_mobile, mobile);
        click(reg, R.id.btn_register_sendcode);
        assertTrue(Ui.waitFor(10000, () -> StubServers.lastSmsCode(mobile) != null));
        type(reg, R.id.etp_register_code, StubServers.lastSmsCode(mobile));
        type(reg, R.id.etp_register_nickname, "新读者");
        type(reg, R.id.etp_register_password, "abc123");
        type(reg, R.id.etp_register_password2, "abc124");
        click(reg, R.id.btn_register_save);
        assertEquals("两次密码不一致", edit(reg, R.id.etp_register_password).getError().toString());

        type(reg, R.id.etp_register_password2, "abc123");
        click(reg, R.id.btn_register_save);
        assertTrue(Ui.waitFor(10000, reg::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        JsonObject user = StubServers.user(mobile);
        assertEquals("abc123", user.get("password").getAsString());
        assertEquals("新读者", user.get("nick_name").getAsString());
        assertEquals(user.get("user_id").getAsString(), AppContext.getInstance().getLoginUid());
        assertEquals("POST https", StubServers.request("user/register"));
    }

    @Test
    public void j15FindPasswordResetsWithSmsCode() {
        String mobile = "13800000002";
        Activity find = Ui.start(FindPassActivity.class, new Intent());
        type(find, R.id.etp_findpass_mobile, mobile);
        click(find, R.id.btn_findpass_sendcode);
        assertTrue(Ui.waitFor(10000, () -> StubServers.lastSmsCode(mobile) != null));
        type(find, R.id.etp_findpass_code, StubServers.lastSmsCode(mobile));
        type(find, R.id.etp_findpass_password, "newpass");
        type(find, R.id.etp_findpass_password2, "newpass");
        click(find, R.id.btn_findpass_save);
        assertTrue(Ui.waitFor(10000, find::isFinishing));
        assertEquals("newpass", StubServers.user(mobile).get("password").getAsString());
        assertEquals(mobile, AppContext.getInstance().getLoginUser().getMobile());
        assertEquals("POST https", StubServers.request("user/reset_password"));
    }

    @Test
    public void j16ChangePasswordRefusesWrongOldThenSetsNew() {
        Ui.logIn(MOBILE);
        Activity pwd = Ui.start(PasswordActivity.class, new Intent());
        type(pwd, R.id.et_password_old, "bad");
        type(pwd, R.id.et_password_new, "999999");
        type(pwd, R.id.et_password_new_two, "999999");
        click(pwd, R.id.btn_password_save);
        assertTrue(Ui.waitFor(10000, () -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("123456", StubServers.user(MOBILE).get("password").getAsString());

        type(pwd, R.id.et_password_old, "123456");
        click(pwd, R.id.btn_password_save);
        assertTrue(Ui.waitFor(10000, pwd::isFinishing));
        assertEquals("999999", StubServers.user(MOBILE).get("password").getAsString());
        assertEquals("POST https", StubServers.request("user/change_password"));
    }

    @Test
    public void j17MemberCentreUploadsPickedHeadAndLogsOut() throws IOException {
        Ui.logIn(MOBILE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity member = Ui.start(MemberActivity.class, new Intent());
        ImageView head = member.findViewById(R.id.iv_profile_user_head);
        // the user's head_img as served (16x16), in place of the 48x48 default
        assertTrue(Ui.waitFor(10000, () -> width(head) == 16));

        // 权限请求被打断，结果为空：不选图、不拍照，页面留着
        member.onRequestPermissionsResult(MemberActivity.CODE_FOR_PERMISSION_PICK_IMAGE, new String[0], new int[0]);
        member.onRequestPermissionsResult(MemberActivity.CODE_FOR_PERMISSION_TAKE_PHOTO, new String[0], new int[0]);
        assertNull(shadowOf(member).getNextStartedActivity());
        assertFalse(member.isFinishing());

        // 更换头像 → 相册 → 选图（请求码 12）→ 裁剪（请求码 10，写出 output）→ 上传
        click(member, R.id.tv_profile_head_change);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(MemberActivity.ACTION_TYPE_ALBUM);
        Intent pick = shadowOf(member).getNextStartedActivityForResult().intent;
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        byte[] png = Ui.png(picked);
        shadowOf(member).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(member).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Ui.png(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(member).receiveResult(crop, Activity.RESULT_OK, null);

        assertTrue(Ui.waitFor(10000, () -> !StubServers.user(MOBILE).get("head_img").getAsString().endsWith("head1.png")));
        String url = StubServers.user(MOBILE).get("head_img").getAsString();
        assertTrue(url.endsWith(".png"));
        assertArrayEquals(png, StubServers.uploaded(url));
        assertTrue(Ui.waitFor(5000, () -> url.equals(AppContext.getInstance().getLoginUser().getHead_img())));
        assertTrue(Ui.waitFor(10000, () -> width(head) == 4)); // the uploaded picture, served back

        click(member, R.id.tvp_member_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positiveButton).performClick();
        assertFalse(AppContext.getInstance().isLogin());
        assertTrue(member.isFinishing());
    }

    @Test
    public void j17ProfileShowsInfoOffersHeadChoiceAndSavesNickName() {
        Ui.logIn(MOBILE);
        Activity profile = Ui.start(ProfileActivity.class, new Intent());
        EditText nick = edit(profile, R.id.et_profile_nickname);
        assertTrue(Ui.waitFor(10000, () -> "辽旺读者".equals(nick.getText().toString())));
        assertEquals(MOBILE, edit(profile, R.id.et_profile_mobile).getText().toString());
        assertEquals("reader@mail.example", edit(profile, R.id.et_profile_email).getText().toString());

        // 更换头像 → 选择图片 → 相册（请求码 12）
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(profile, R.id.tv_profile_head_change);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ProfileActivity.ACTION_TYPE_ALBUM);
        assertEquals(12, shadowOf(profile).getNextStartedActivityForResult().requestCode);
        shadowOf(profile).clearNextStartedActivities();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.onRequestPermissionsResult(ProfileActivity.CODE_FOR_PERMISSION_TAKE_PHOTO, new String[0], new int[0]);
        assertNull(shadowOf(profile).getNextStartedActivity());

        nick.setText("老读者");
        click(profile, R.id.btn_profile_save);
        assertTrue(Ui.waitFor(10000, profile::isFinishing));
        assertEquals("老读者", StubServers.user(MOBILE).get("nick_name").getAsString());
        assertEquals("老读者", AppContext.getInstance().getLoginUser().getNick_name());
        assertTrue(StubServers.request("user/change_data").startsWith("GET https"));
    }

    @Test
    public void j18MyListsShowTheUsersRowsOrTheEmptyViewAndPage() {
        // 第一页被拒（未登录）：显示可点重试的错误页；下拉刷新不出错，登录后重新列出
        Activity history = Ui.start(HistoryActivity.class, new Intent());
        EmptyLayout empty = history.findViewById(R.id.refreshlist_emptylayout);
        assertTrue(Ui.waitFor(10000, () -> empty.getErrorState() == EmptyLayout.NODATA));
        Ui.logIn(MOBILE);
        Ui.pullDown(history.findViewById(R.id.refreshlist_list));
        assertTrue(Ui.waitFor(10000, () -> empty.getErrorState() == EmptyLayout.HIDE_LAYOUT));

        for (int i = 0; i < 20; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("user_id", "1");
            f.addProperty("news_id", 101 + i);
            f.addProperty("type", 1);
            f.addProperty("article_title", "收藏" + i);
            StubServers.table("favorites").add(f);
        }
        // screen → the server table it lists for user 1 (20 favorites, 1 review, 1 score, the rest none)
        Object[][] screens = {{FavortiteActivity.class, "favorites"}, {HistoryActivity.class, "history"},
                {HittopActivity.class, "reports"}, {ReviewActivity.class, "comments"},
                {AwardActivity.class, "awards"}, {ScoreActivity.class, "scores"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Ui.start((Class<? extends Activity>) screen[0], new Intent());
            int rows = Math.min(15, rowsOfUser1((String) screen[1]));
            ListView list = Ui.findList(a.getWindow().getDecorView());
            String name = a.getClass().getSimpleName();
            assertTrue(name, Ui.waitFor(10000, () -> rows == 0 ? hasText(list, "暂无数据") : Ui.rows(list) == rows));
        }

        Activity fav = Ui.start(FavortiteActivity.class, new Intent());
        ListView list = Ui.findList(fav.getWindow().getDecorView());
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(list) == 15));
        scrollToBottom(list);
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(list) == 20));
        scrollToBottom(list);
        assertTrue(Ui.waitFor(5000, () -> hasText(list, "没有更多数据")));
        assertEquals(20, Ui.rows(list));
    }

    @Test
    public void j19DailySignInFromRightPanelAddsScoreOnce() {
        // a fresh start while logged out: the sign request goes through the login
        Activity main = Ui.start(MainActivity.class, new Intent());
        TextView sign = main.findViewById(R.id.tv_user_sign);
        sign.performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginActivity.SIGN_REQUEST_CODE, login.requestCode);

        Ui.logIn(MOBILE);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(Ui.waitFor(10000, () -> "已签到".equals(sign.getText().toString())));
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("+5", ((TextView) toast.getView().findViewById(R.id.tv_score_val)).getText().toString());
        assertEquals("签到成功", ((TextView) toast.getView().findViewById(R.id.tv_score_msg)).getText().toString());
        assertEquals(105, StubServers.user(MOBILE).get("score").getAsInt());

        sign.performClick();
        assertTrue(Ui.waitFor(10000, () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(105, StubServers.user(MOBILE).get("score").getAsInt());
        assertEquals(1, StubServers.table("signs").size());
    }

    @Test
    public void j20SuggestionChecksFieldsThenSubmitsAndShowsInMyReports() {
        Ui.logIn(MOBILE);
        Activity suggest = Ui.start(SuggestActivity.class, new Intent());
        assertEquals(MOBILE, edit(suggest, R.id.et_suggest_mobile).getText().toString());
        click(suggest, R.id.btn_suggest_submit);
        assertEquals("请输入姓名", edit(suggest, R.id.et_suggest_realname).getError().toString());
        assertEquals(0, StubServers.table("reports").size());

        type(suggest, R.id.et_suggest_realname, "张三");
        type(suggest, R.id.et_suggest_subject, "路灯坏了");
        type(suggest, R.id.et_suggest_content, "中街路口的路灯不亮。");
        click(suggest, R.id.btn_suggest_submit);
        assertTrue(Ui.waitFor(10000, () -> StubServers.table("reports").size() == 1));
        JsonObject report = StubServers.table("reports").get(0).getAsJsonObject();
        assertEquals("1", report.get("user_id").getAsString());
        assertEquals("路灯坏了", report.get("title").getAsString());
        assertTrue(Ui.waitFor(5000, () -> edit(suggest, R.id.et_suggest_subject).length() == 0));

        ListView list = Ui.findList(Ui.start(HittopActivity.class, new Intent()).getWindow().getDecorView());
        assertTrue(Ui.waitFor(10000, () -> Ui.rows(list) == 1 && hasText(list, "路灯坏了")));
    }

    // ---------------- helpers ----------------

    private static EditText edit(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        edit(a, id).setText(text);
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static int rowsOfUser1(String table) {
        int n = 0;
        for (JsonElement e : StubServers.table(table)) {
            if ("1".equals(e.getAsJsonObject().get("user_id").getAsString())) n++;
        }
        return n;
    }

    /** The user scrolls the list down until its last item (the footer) shows. */
    private static void scrollToBottom(ListView list) {
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /** A shown TextView with this text in the view tree. */
    private static boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
