package com.caltemex.liaowang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.utils.JsonUtil;
import com.caltemex.liaowang.widget.listview.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run (clock and real time) while the app's worker threads answer; and the
 * helpers that the test classes share.
 */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper in 100 ms steps until the condition holds or the time is up. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        // The deadline is in real time, not the looper's clock, because worker threads run on the
        // wall clock while idleFor moves the paused looper clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 100 ms but sleeps only 20 ms, so posted delays run
            // ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and returns false without a final
                // check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, without idling the looper again.
        return condition.getAsBoolean();
    }

    /** The next activity that the given one starts, waited for; null if none came. */
    public static Intent waitForStarted(Activity activity, long millis) {
        // An array cell is used because the lambda cannot assign a local. getNextStartedActivity
        // removes the intent it returns, so the intent is kept here.
        Intent[] next = new Intent[1];
        waitFor(millis, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity as an explicit intent for it would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass replaces any component already set and changes the caller's intent. setup()
        // takes the activity through to resumed and visible.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** Logs the seeded user in the way the app stores it: LoginUser parsed from the user's JSON. */
    public static void logIn(String mobile) {
        AppContext.getInstance().saveLoginUser(JsonUtil.toBean(LoginUser.class, StubServers.user(mobile).toString()));
    }

    /** The first ListView in the view tree, or null. */
    public static ListView findList(View v) {
        // Depth-first with children in order, so the first match in that order wins.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Rows of the list, without its headers and footers. */
    public static int rows(ListView list) {
        // For example, 12 items with one header and one footer give 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user drags the list down from its top and lets go. */
    public static void pullDown(PullToRefreshBase<?> refresh) {
        // Down at y 0 and up at y 2000 with the same x: a 2000 px drag with no move events in
        // between.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        refresh.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /** Plays the page: one bridge call sent through the chrome client's prompt, as the page's script sends it. */
    public static String prompt(WebView web, String message) {
        // The receiver does nothing, because the answer is read back from the result itself.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, "", result);
        // When the answer does not start with code 200, the whole answer becomes the failure
        // message.
        assertTrue(result.getStringResult(), result.getStringResult().startsWith("{\"code\":200"));
        return result.getStringResult();
    }

    /** Writes a 4x4 PNG to the file (making its folder) and returns its bytes. */
    public static byte[] png(File file) throws IOException {
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // Files.write does not create folders, so the file needs a parent folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), out.toByteArray());
        return out.toByteArray();
    }
}
