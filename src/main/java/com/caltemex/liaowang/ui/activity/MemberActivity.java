/*
 * Runs the member-center screen: it shows the stored avatar, opens the password and profile
 * screens, confirms logout, and replaces the avatar. A new avatar goes through this path:
 * selectPicture checks permissions, and may resume in onRequestPermissionsResult. It then launches
 * the gallery (request 12) or the camera (request 11). onActivityResult passes the chosen image to
 * startActionCrop, which launches a crop (request 10), and then uploadNewPhoto sends the result.
 * The callbacks share state through the fields: origUri carries the camera target into step 11,
 * and getUploadTempFile sets protraitPath, protraitFile and cropUri for the upload, so the steps
 * only work in that order.
 */
package com.caltemex.liaowang.ui.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.MemberBean;
import com.caltemex.liaowang.bean.UserProtrait;
import com.caltemex.liaowang.ui.dialog.CustomDialog;
import com.caltemex.liaowang.utils.DialogHelp;
import com.caltemex.liaowang.utils.FileUtil;
import com.caltemex.liaowang.utils.ImageUtils;
import com.caltemex.liaowang.utils.KJCore;
import com.caltemex.liaowang.utils.LSHttpCallBack;
import com.caltemex.liaowang.widget.EmptyLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class MemberActivity extends SimpleBackActivity {

    /**
     * Values of the index "which" from the choose_picture dialog; selectPicture switches on them,
     * so the array entries must stay in this order.
     */
    public static final int ACTION_TYPE_ALBUM = 0;
    public static final int ACTION_TYPE_PHOTO = 1;
    /**
     * Computed once at class load; it ends in a slash because getUploadTempFile appends a bare
     * file name to it.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/lswb/portrait/";
    /**
     * Width and height in pixels of the crop output, so every uploaded avatar is a 180 by 180
     * square.
     */
    public static final int CROP = 180;
    public static final int WEBVIEW_MEMBER_REQUEST_CODE = 100;
    /**
     * Milliseconds the wait dialog stays up after an upload result, before hideWaitDialog runs.
     */
    private static int DIALOG_DELAY_TIME = 1000;
    @BindView(click = false, id = R.id.iv_profile_user_head)
    private ImageView mIvUserHead;
    @BindView(click = true, id = R.id.tv_profile_head_change)
    private TextView mTvChangeHead;
    @BindView(click = true, id = R.id.tvp_member_chgpass)
    private TextView mTvChangePass;
    @BindView(click = true, id = R.id.tvp_member_info)
    private TextView mTvInfo;
    @BindView(click = true, id = R.id.tvp_member_logout)
    private TextView mTvLogout;
    @BindView(id = R.id.el_member_loading)
    private EmptyLayout mEmptyLayout;
    private KJBitmap mKjb = KJCore.getKJBitmap();
    private Uri cropUri;
    /**
     * Content URI created in startTakePhoto that the camera writes into; request 11 returns no
     * data, so onActivityResult crops this stored URI instead.
     */
    private Uri origUri;
    /**
     * Set together with protraitPath and cropUri in getUploadTempFile, and read by uploadNewPhoto
     * after the crop returns.
     */
    private File protraitFile;
    private Bitmap protraitBitmap;
    private String protraitPath;
    /**
     * Absolute path of the last camera file, built from the same directory and name as origUri.
     */
    private String theLarge;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_member);
    }

    @Override
    protected void customTBTitle(TextView mTvTitle) {
        mTvTitle.setText("会员中心");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Assumes a logged-in user, because the result is dereferenced without a null check.
        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        // When no avatar URL is stored, the layout's default image stays in place.
        if (!StringUtils.isEmpty(loginUser.getHead_img())) {
            mKjb.display(mIvUserHead, loginUser.getHead_img());
        }
        // HIDE_LAYOUT is the state this class also sets once member data loads, so the loading
        // layout starts in that state here.
        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Loads member info for the logged-in uid and shows the loading state until either callback
     * replaces it.
     */
    private void requestMember() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("user_id", AppContext.getInstance().getLoginUid());
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        getHttp().get("https://api.example/v2/index.php/user/get_member_info", httpParams, new LSHttpCallBack<MemberBean>(aty, MemberBean.class) {
            @Override
            public void onSuccess(MemberBean memberBean) {
                // Codes 0 and 1063 both count as success and hide the layout; any other code shows
                // the server message as a toast and switches to the no-data state.
                if (memberBean.getCode() == 0 || memberBean.getCode() == 1063) {
                    //会员信息获取成功
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                    if (memberBean.getCode() == 0) {
                        memberBean.getInfo();
                    }
                } else {
                    ViewInject.toast(memberBean.getMsg());
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.debug(errorNo + "," + strMsg);
                // A transport failure also ends in the no-data state, after the base callback has
                // handled it.
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Receives clicks from the four views bound with click = true; the avatar image itself is
        // bound with click = false and never arrives here.
        switch (v.getId()) {
            case R.id.tvp_member_chgpass:
                showActivity(aty, PasswordActivity.class);
                break;
            case R.id.tvp_member_info:
                showActivity(aty, ProfileActivity.class);
                break;
            case R.id.tvp_member_logout:
                userLogout();
                break;
            case R.id.tv_profile_head_change:

                // The tapped row index goes straight to selectPicture, where 0 means album and 1
                // means camera.
                DialogHelp.getSelectDialog(aty, "选择图片", getResources().getStringArray(R.array.choose_picture), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPicture(which);
                    }
                }).show();


                break;
        }
    }

    private void userLogout() {
        // Logout and closing the screen happen only on confirm; cancel does nothing.
        new CustomDialog(aty, "提示", "您确定要退出登录吗？", "确定", "取消", new CustomDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                AppContext.getInstance().userLogout();
                aty.finish();
            }

            @Override
            public void doCancel() {
            }
        }).show();
    }

    // 选择图片
    private void selectPicture(int which) {
        // Each branch starts at once when the permissions are held or the device is below Android
        // 6.0. Otherwise it requests them and continues in onRequestPermissionsResult under the
        // matching request code.
        switch (which) {
            case ACTION_TYPE_ALBUM:
                // The album check only tests write storage, but the request asks for both read and
                // write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Android 6.0 需要动态申请权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_PERMISSION_PICK_IMAGE);

                } else {
                    startImagePick();
                }
                break;
            case ACTION_TYPE_PHOTO:
                // The camera needs both camera and write-storage permission before the capture
                // intent is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6.0 需要动态申请权限
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_PERMISSION_TAKE_PHOTO);
                    } else {
                        startTakePhoto();
                    }
                } else {
                    startTakePhoto();
                }
                break;
        }

    }

    /**
     * Both branches use request code 12, which onActivityResult answers by cropping
     * data.getData(). KitKat and later pick from the external image store; older versions use a
     * GET_CONTENT chooser.
     */
    private void startImagePick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent, "选择图片"),
                    12);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"),
                    12);
        }
    }

    /**
     * Creates a timestamped file path, registers it in MediaStore and asks the camera app to write
     * the photo to the returned URI.
     */
    private void startTakePhoto() {
        String path = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/lswb/Camera/";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        // The path stays empty when storage is not mounted, so the method shows a toast and
        // returns without starting the camera.
        if (StringUtils.isEmpty(path)) {
            ViewInject.toast("无法存储照片，请检查SD卡");
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution: two captures in the same second both get
        // lswb_<timestamp>.jpg and point at the same path.
        String name = "lswb_" + dateFormat.format(new Date()) + ".jpg";
        File out = new File(path, name);
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, out.getAbsolutePath());
        // The URI is stored in a field because the camera result carries no data, and case 11 of
        // onActivityResult reads it back.
        origUri = aty.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        theLarge = path + name;
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
        startActivityForResult(intentPhoto, 11);
    }

    /**
     * Codes for permission requests only; they arrive in onRequestPermissionsResult, a separate
     * callback from the activity request codes 10 to 12.
     */
    public static final int CODE_FOR_PERMISSION_PICK_IMAGE = 1;
    public static final int CODE_FOR_PERMISSION_TAKE_PHOTO = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_FOR_PERMISSION_PICK_IMAGE:
                // grantResults is empty if the request is interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImagePick();
                }
                break;
            case CODE_FOR_PERMISSION_TAKE_PHOTO:
                KJLoger.debug("code_for_fermission_take_photo");
                boolean permissionRequestError = false;
                // 循环判断3个权限是否被允许，  注意要保证所有的权限都被允许  否则都算被拒绝
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        permissionRequestError = true;
                        break;
                    }
                }
                // Any denial closes the whole screen. An empty result array leaves the flag false
                // and fails the length check, so nothing happens.
                if (permissionRequestError) {
                    KJLoger.debug("permission denied and close acitivy");
                    aty.finish();
                } else if (grantResults.length > 0) {
                    KJLoger.debug("call camera");
                    startTakePhoto();
                }
                break;
        }
    }

    /**
     * Works only after getUploadTempFile has run. Before any crop protraitPath is empty, so the
     * short-circuit skips protraitFile and the toast is shown.
     */
    private void uploadNewPhoto() {
        // exists() is false when the crop activity returned OK but wrote no file, which also ends
        // in the toast.
        if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
            showWaitDialog("正在上传头像...");
            HttpParams httpParams = new HttpParams();
            httpParams.put("user_id", AppContext.getInstance().getLoginUid());
            httpParams.put("user_protrait", protraitFile);
            getHttp().oldPost("https://api.example/v2/index.php/user/upload_head", httpParams, new LSHttpCallBack<UserProtrait>(aty, UserProtrait.class) {
                @Override
                public void onSuccess(UserProtrait protrait) {
                    // On a non-zero code the dialog closes at once and the server message is shown
                    // as a toast.
                    if (protrait.getCode() != 0) {
                        hideWaitDialog();
                        ViewInject.toast(protrait.getMsg());
                        return;
                    }
                    setWaitDialogMessage("头像上传成功");
                    // The new URL is saved into the stored login user, so initWidget shows it the
                    // next time this screen opens.
                    LoginUser user = AppContext.getInstance().getLoginUser();
                    user.setHead_img(protrait.getUrl());
                    AppContext.getInstance().saveLoginUser(user);
                    mKjb.display(mIvUserHead, protrait.getUrl());
                    // On success the wait dialog stays up with its success text for
                    // DIALOG_DELAY_TIME and is then dismissed on the main loop.
                    mMainLoopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //重新读取一下用户的信息
                            LoginUser user = AppContext.getInstance().getLoginUser();
                            hideWaitDialog();
                        }
                    }, DIALOG_DELAY_TIME);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // On failure the error text replaces the dialog message for the same delay
                    // before the dialog closes.
                    setWaitDialogMessage(strMsg);
                    mMainLoopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideWaitDialog();
                        }
                    }, DIALOG_DELAY_TIME);
                }
            });

        } else {
            ViewInject.toast("图像不存在，无法上传");
        }
    }

    // 生成上传头像临时存储文件
    private Uri getUploadTempFile(Uri uri) {
        String fileName;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) { // 检查sd卡
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            ViewInject.toast("无法保存上传的头像，请检查SD卡");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date());
        // 先按非标准Uri取路径，取不到再按标准Uri解析
        String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        if (StringUtils.isEmpty(path)) {
            path = ImageUtils.getAbsoluteImagePath(aty, uri);
        }
        // The extension is copied from the source image, with jpg as fallback: a source ending in
        // .png yields lswb_crop_<timestamp>.png.
        String ext = FileUtil.getFileFormat(path);
        if (StringUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        fileName = "lswb_crop_" + timeStamp + "." + ext;// 照片命名
        protraitPath = FILE_SAVEPATH + fileName;
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        return this.cropUri;
    }

    /**
     * Calls getUploadTempFile before launching, so the output path exists in the fields before
     * request 10 returns. It asks for a 1:1 aspect ratio at CROP by CROP pixels.
     */
    private void startActionCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP"); // 调用Android系统自带的一个图片剪裁页面
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", this.getUploadTempFile(uri)); // 传递路径
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// X方向上的比例
        intent.putExtra("aspectY", 1);// Y方向上的比例
        intent.putExtra("outputX", CROP);// 裁剪区的宽
        intent.putExtra("outputY", CROP);// 裁剪区的高
        intent.putExtra("scale", true);// 是否保留比例
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed step ends the whole chain here, so no crop or upload follows.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // 11 is the camera, 12 is the gallery and 10 is the crop. Each of the first two leads
            // to a crop, and the crop leads to the upload.
            case 11:
                startActionCrop(origUri);// 拍照后裁剪
                break;
            case 12:
                startActionCrop(data.getData());// 选图后裁剪
                break;
            case 10:
                uploadNewPhoto();
                break;
        }
    }
}
