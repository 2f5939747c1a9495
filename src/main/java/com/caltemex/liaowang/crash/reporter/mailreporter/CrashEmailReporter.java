/*
 * Sends each crash report as a UTF-8 plain-text email over SMTP with SSL, logging in as the
 * sender. All setters must be called before a crash, because sendReport reads the fields as they
 * stand at that moment. closeApp ends the process outright.
 */
package com.caltemex.liaowang.crash.reporter.mailreporter;

import android.content.Context;
import android.util.Log;

import com.caltemex.liaowang.crash.CrashListener;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 用邮件发送崩溃报告：SMTPS(SSL)，用发件人账号和密码登录。
 * 发送结果写到日志(tag "CrashEmailReporter")。
 */
public class CrashEmailReporter implements CrashListener {

    private static final String TAG = "CrashEmailReporter";

    /**
     * Stored here but not read by any code in this class.
     */
    protected final Context mContext;
    /**
     * The receiver and sender are each parsed as a single address by InternetAddress. The sender
     * also serves as the login name.
     */
    private String mReceiver;
    private String mSender;
    private String mSendPassword;
    private String mSMTPHost;
    private String mPort;

    public CrashEmailReporter(Context context) {
        this.mContext = context;
    }

    public void setReceiver(String receiver) {
        this.mReceiver = receiver;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    public void setSendPassword(String sendPassword) {
        this.mSendPassword = sendPassword;
    }

    public void setSMTPHost(String host) {
        this.mSMTPHost = host;
    }

    public void setPort(String port) {
        this.mPort = port;
    }

    @Override
    public void sendReport(String subject, String report) {
        Properties props = new Properties();
        // Host and port must be set beforehand, because Properties, a Hashtable, does not accept
        // null values.
        props.put("mail.smtp.host", mSMTPHost);
        props.put("mail.smtp.port", mPort);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.enable", "true");
        // These values are in milliseconds and bound how long connecting and each read may block.
        // AndroidCrash's join waits on this call, so they also bound how long the dying app hangs.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // The session calls this only when the server asks for authentication, since
                // mail.smtp.auth is true.
                return new PasswordAuthentication(mSender, mSendPassword);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(mSender));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(mReceiver));
            message.setSubject(subject, "UTF-8");
            message.setText(report, "UTF-8");
            message.setSentDate(new Date());
            // Opens the connection, sends, and closes it in one blocking call on the reporter
            // thread.
            Transport.send(message);
            Log.i(TAG, "crash report sent to " + mReceiver);
        } catch (MessagingException e) {
            // A failure is only logged. AndroidCrash ignores the outcome, so closeApp runs whether
            // or not the mail went out.
            Log.e(TAG, "crash report not sent", e);
        }
    }

    /**
     * 结束进程
     */
    @Override
    public void closeApp(Thread thread, Throwable ex) {
        android.os.Process.killProcess(android.os.Process.myPid());
        // Runs only if killProcess has not yet ended the process.
        System.exit(10);
    }
}
