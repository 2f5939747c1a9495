package com.caltemex.liaowang.crash;

/**
 * 崩溃报告的接收方
 */
public interface CrashListener {

    /**
     * 发送崩溃报告，在工作线程调用
     */
    void sendReport(String subject, String report);

    /**
     * 报告发出后在主线程调用，负责结束应用
     */
    void closeApp(Thread thread, Throwable ex);
}
