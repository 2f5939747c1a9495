/*
 * Base activity that wires a shared title bar. After the parent's widget setup it finds the bar's
 * views by id, routes clicks on the left and right images to overridable hooks, and lets
 * subclasses restyle the bar through customTB. It also handles the storage-permission result for
 * the APK download, passing a grant on to the versionUpgradeMgr field, and offers a static helper
 * to check a set of permissions.
 */
package com.caltemex.liaowang.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caltemex.liaowang.R;
import com.caltemex.liaowang.VersionUpgradeMgr;

import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class TitleBarActivity extends BaseActivity {

    public RelativeLayout mRlTitleBarLayout;

    public ImageView mIvTitleBarLeftImage;

    public ImageView mIvTitleBarRightImage;

    public ImageView mIvTitleBarTitleImage;

    public TextView mTvTitleBarTitleText;


    @Override
    public void initWidget() {
        super.initWidget();

        // Subclasses that override initTitleBarWidget see the looked-up views only after calling
        // super.
        initTitleBarWidget();
    }


    protected void initTitleBarWidget() {

        mRlTitleBarLayout = findViewById(R.id.main_titlebar);

        mIvTitleBarLeftImage = findViewById(R.id.iv_titlebar_left_image);
        mTvTitleBarTitleText = findViewById(R.id.tv_titlebar_title_text);
        mIvTitleBarTitleImage = findViewById(R.id.iv_titlebar_title_image);
        mIvTitleBarRightImage = findViewById(R.id.iv_titlebar_right_image);
        // This activity is the listener, so taps reach widgetClick, which picks the hook by view
        // id.
        mIvTitleBarLeftImage.setOnClickListener(this);
        mIvTitleBarRightImage.setOnClickListener(this);

        // The hook runs last, after all five view fields are set, so overrides can use any of
        // them.
        customTB(mIvTitleBarLeftImage, mIvTitleBarRightImage, mTvTitleBarTitleText);

    }

    /**
     * 应用图片资源/修改文字内容/改变字体颜色
     *
     * @param leftImage
     * @param rightImage
     * @param titleText
     */
    protected void customTB(ImageView leftImage, ImageView rightImage, TextView titleText) {

    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Other ids do nothing here; the parent call above has already received the click.
        switch (v.getId()) {
            case R.id.iv_titlebar_left_image:
                onClickTBLeftBtn();
                break;
            case R.id.iv_titlebar_right_image:
                onClickTBRightBtn();
                break;
            default:
                break;
        }
    }

    /**
     * The default left and right actions only log; subclasses override them, as SubjectActivity
     * does for sharing.
     */
    protected void onClickTBLeftBtn() {
        KJLoger.debug("titlebar left button click");
    }

    protected void onClickTBRightBtn() {
        KJLoger.debug("titlebar right button click");
    }


    /*权限回调*/
    public static final int DOWN_REQUEST = 112;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            /*下载APK*/
            case DOWN_REQUEST:
                // Only the first entry is checked; an empty array, as after a cancelled request,
                // is treated as a denial. versionUpgradeMgr must already be set when a grant
                // arrives.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户授权 可以进行某项操作了
                    versionUpgradeMgr.doDownloadAPK();
                } else {
                    //用户拒绝授权
                    ViewInject.toast("下载失败，无法读取本地存储！");
                }
                break;
        }
    }


    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or list, it returns true without checking;
        // otherwise it returns false at the first permission not granted, e.g. two permissions
        // with the second denied give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /*app版本更新*/
    public VersionUpgradeMgr versionUpgradeMgr;

}
