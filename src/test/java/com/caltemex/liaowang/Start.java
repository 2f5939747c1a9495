/*
 * Runs the app from its launcher entry outside a normal test run, printing each screen it reaches.
 * main starts the stub servers, runs the single Launch.launch test through JUnitCore, prints any
 * failure traces and exits with 0 only on success. launch builds the launcher activity and then
 * loops: wait for the next intent the screen starts, give it two seconds, print its visible view
 * tree, and build the next activity from that intent. It follows at most three screens and stops
 * early when one starts nothing.
 */
package com.caltemex.liaowang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;


/**
 * Starts the app as a launcher would: the server replacement, then the manifest's launcher activity
 * under Robolectric, following the app's own chain (StartActivity → SplashActivity → MainActivity)
 * and printing each screen it reaches as a view tree.
 * Run: mvn -q test-compile exec:exec@start
 */
public class Start {
    public static void main(String[] args) {
        // Started here because nothing else sets up the servers when run from main.
        StubServers.start();
        Result result = new JUnitCore().run(Request.method(Launch.class, "launch"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() carries the activity through create, start and resume, so its views are laid
            // out before printing.
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Three screens at most; the loop ends earlier when an activity starts no successor.
            for (int screen = 0; screen < 3 && activity != null; screen++) {
                // Returns null when nothing is started within 15 s; the screen is still printed
                // before the loop stops.
                Intent next = Ui.waitForStarted(activity, 15000);
                // Two seconds for asynchronous loading, such as images and network answers, to
                // reach the views.
                Ui.waitFor(2000, () -> false);
                print(activity);
                if (next == null) {
                    break;
                }
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
        }

        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // Needs an explicit component in the intent; the class must extend Activity or
                // asSubclass throws.
                return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(Activity activity) {
            System.out.println("=== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            // Only positive ids are looked up, so views without an id (NO_ID is -1) get no name.
            if (view.getId() > 0) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    // ids made in code have no name
                }
            }
            // Each line reads like: TextView #title [0,48 320x40] "text", indented two spaces per
            // level.
            line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                    .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                // Prints image=none for an empty ImageView, otherwise the drawable's class name.
                line.append(" image=").append(drawable == null ? "none" : drawable.getClass().getSimpleName());
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
