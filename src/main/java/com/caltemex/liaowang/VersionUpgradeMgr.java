/*
 * Asks the server for a newer app version and, if one exists, offers to download and install it.
 * checkUpdate sends the installed version code through the page's LSHttpV2; on success it keeps
 * the parsed info in mInfo and shows a dialog whose update button either downloads at once or asks
 * for storage permission. doDownloadAPK reads mInfo, so it may only be called after a check has
 * found a newer version. It downloads on a worker thread and posts the result to the main thread,
 * which opens the installer. When isManual is set, the user is also told about no update or a
 * failed check.
 */
package com.caltemex.liaowang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.caltemex.liaowang.ui.activity.MyActivity;
import com.caltemex.liaowang.ui.activity.TitleBarActivity;
import com.caltemex.liaowang.utils.DialogHelp;
import com.caltemex.liaowang.utils.JsonUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：向服务器查询最新版本，有新版本时提示更新，下载APK后交给系统安装。
 * 服务器返回 {code, msg, info:{version_code, version_name, description, download_url}}。
 */
public class VersionUpgradeMgr {

    private final Activity mActivity;
    /** 手动检查时，没有新版本或检查失败也给出提示 */
    private final boolean mIsManual;
    /**
     * Set only in checkUpdate's success branch and null until then.
     */
    private UpgradeInfo mInfo;

    public VersionUpgradeMgr(Activity aty, boolean isManual) {
        this.mActivity = aty;
        this.mIsManual = isManual;
    }

    public void checkUpdate() {
        HttpParams params = new HttpParams();
        // The server receives the installed version code, but the decision to offer an update is
        // still made locally below.
        params.put("version_code", BuildConfig.VERSION_CODE);
        params.put("device_type", AppConfig.DEVICE_TYPE);
        getHttp().get(AppConfig.URL_CHECK_VERSION_UPGRADE, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                UpgradeResult result = JsonUtil.toBean(UpgradeResult.class, t);
                // An update is offered only on code 0 with info whose version_code is higher; for
                // example, installed 12 and server 12 gives no dialog. A null result, a non-zero
                // code or an equal or lower version all fall to the manual toast.
                if (result != null && result.code == 0 && result.info != null
                        && result.info.version_code > BuildConfig.VERSION_CODE) {
                    mInfo = result.info;
                    showUpgradeDialog();
                } else if (mIsManual) {
                    ViewInject.toast(mActivity, "已是最新版本");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (mIsManual) {
                    // strMsg is LSHttpV2's message, such as the network-failure text for errorNo
                    // -1 or the server-error text with its status code.
                    ViewInject.toast(mActivity, strMsg);
                }
            }
        });
    }

    /**
     * Prefers the activity's LSHttpV2, so that page's destroy() also drops this callback; any
     * other activity gets a new instance.
     */
    private LSHttpV2 getHttp() {
        LSHttpV2 http = null;
        if (mActivity instanceof MyActivity) {
            http = ((MyActivity) mActivity).getHttp();
        }
        return http != null ? http : new LSHttpV2(new HttpConfig());
    }

    private void showUpgradeDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + mInfo.version_name)
                .setMessage(mInfo.description)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If permission is already granted the download starts; otherwise the
                        // DOWN_REQUEST code lets the activity start it from its permission result.
                        if (TitleBarActivity.hasPermissions(mActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            doDownloadAPK();
                        } else {
                            // 授权结果由TitleBarActivity.onRequestPermissionsResult处理
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    TitleBarActivity.DOWN_REQUEST);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * 在工作线程下载新版APK到应用的外部文件目录，完成后打开安装界面
     */
    public void doDownloadAPK() {
        // getExternalFilesDir returns null when external storage is unavailable, so the cache dir
        // is the fallback.
        File dir = mActivity.getExternalFilesDir(null);
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        // The name comes from version_name, so version 2.1.0 gives liaowang_2.1.0.apk, and
        // downloading the same version again overwrites that file.
        final File apk = new File(dir, "liaowang_" + mInfo.version_name + ".apk");
        final String url = mInfo.download_url;
        final ProgressDialog dialog = DialogHelp.getWaitDialog(mActivity, "正在下载新版本…");
        // Not cancellable, so the user waits until the download ends, whether it succeeds or
        // fails.
        dialog.setCancelable(false);
        dialog.show();
        // A main-looper Handler, so dismiss, install and toast all run on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, apk);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (ok) {
                            installAPK(apk);
                        } else {
                            ViewInject.toast(mActivity, "下载失败，请稍后重试");
                        }
                    }
                });
            }
        }, "VersionUpgradeMgr").start();
    }

    private static boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // An error status returns false before any file is opened.
            if (conn.getResponseCode() >= 400) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // Both streams are closed even if copying throws; that IOException then reaches
                // the outer catch and returns false.
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void installAPK(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the system installer on a file URI; NEW_TASK starts it in a task of its own.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /** 服务器返回的升级信息 */
    static class UpgradeResult {
        int code;
        String msg;
        UpgradeInfo info;
    }

    static class UpgradeInfo {
        /**
         * Field names are the JSON keys that JsonUtil fills; version_code is compared with
         * BuildConfig.VERSION_CODE.
         */
        int version_code;
        String version_name;
        String description;
        String download_url;
    }
}
