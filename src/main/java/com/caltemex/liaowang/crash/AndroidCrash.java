/*
 * Replaces the process-wide default handler for uncaught exceptions. init must run before any
 * crash, because it stores the application context used for the package name and keeps the
 * previous default handler for the fallback path. The reporter may be set before or after init,
 * since uncaughtException reads it once at crash time. With a reporter, the crashing thread builds
 * the text report, hands it to a new thread for sendReport, waits for that thread to end, and then
 * gets closeApp run on the main looper.
 */
package com.caltemex.liaowang.crash;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.caltemex.liaowang.BuildConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：生成崩溃报告(时间、版本、设备、线程、堆栈)，
 * 在工作线程交给CrashListener发送，发送结束后在主线程调用closeApp。
 * 没有设置CrashListener时交回原来的处理器。
 */
public class AndroidCrash implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one handler and one reporter.
     */
    private static final AndroidCrash INSTANCE = new AndroidCrash();

    private CrashListener mReporter;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private AndroidCrash() {
    }

    public static AndroidCrash getInstance() {
        return INSTANCE;
    }

    public AndroidCrash setCrashReporter(CrashListener reporter) {
        this.mReporter = reporter;
        return this;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        final CrashListener reporter = mReporter;
        if (reporter == null) {
            if (mDefaultHandler != null) {
                // Without a reporter the crash goes to the handler that was default before init.
                // If there was none, the exception is dropped here and the thread simply ends.
                mDefaultHandler.uncaughtException(thread, ex);
            }
            return;
        }
        final String subject = mContext.getPackageName() + " 崩溃报告 v" + BuildConfig.VERSION_NAME;
        final String report = buildReport(thread, ex);
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                reporter.sendReport(subject, report);
            }
        }, "AndroidCrash");
        sender.start();
        // 崩溃的线程等报告发完再结束应用
        try {
            sender.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and closeApp still follows even if the wait was cut
            // short.
            Thread.currentThread().interrupt();
        }
        // A crash on the main thread calls closeApp directly. A post from there would only be
        // queued on a looper whose thread is now stuck in this handler, so it would not run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reporter.closeApp(thread, ex);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reporter.closeApp(thread, ex);
                }
            });
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        // The report is a few labelled lines followed by a blank line and the full stack trace,
        // for example a time line such as "2024-05-01 13:45:09", then app, device and thread
        // lines.
        return "时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()) + "\n"
                + "应用: " + mContext.getPackageName() + " " + BuildConfig.VERSION_NAME
                + " (" + BuildConfig.VERSION_CODE + ")\n"
                + "设备: " + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "线程: " + thread.getName() + "\n\n"
                + stack;
    }
}
