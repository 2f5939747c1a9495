package com.caltemex.liaowang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Lets the main looper run (clock and real time) while the app's worker threads answer. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper in 100 ms steps until the condition holds or the time is up. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** The next activity that the given one starts, waited for; null if none came. */
    public static Intent waitForStarted(Activity activity, long millis) {
        Intent[] next = new Intent[1];
        waitFor(millis, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
