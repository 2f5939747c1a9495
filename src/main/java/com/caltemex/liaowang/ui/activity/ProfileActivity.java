/*
 * Shows and edits the logged-in user's profile: it loads nickname, email and mobile from the
 * server into an EmptyLayout-covered form, saves nickname and email back, and replaces the head
 * image. The image change is a chain of activity results: picking from the album (request 12) or
 * taking a photo (request 11) leads to the system crop screen (request 10), whose output file is
 * then uploaded. Fields set in one step are read in a later one: origUri from startTakePhoto is
 * read when the camera returns, and protraitPath and protraitFile from getUploadTempFile are read
 * by uploadNewPhoto. Runtime permission requests sit in front of both image sources on Android 6.0
 * and later.
 */
package com.caltemex.liaowang.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.caltemex.liaowang.AppContext;
import com.caltemex.liaowang.R;
import com.caltemex.liaowang.bean.LoginUser;
import com.caltemex.liaowang.bean.NetBean;
import com.caltemex.liaowang.bean.NewProfileBean;
import com.caltemex.liaowang.bean.UserProtrait;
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
import org.kymjs.kjframe.widget.KJAdapter;

public class ProfileActivity extends SimpleBackActivity {

    /**
     * selectPicture treats index 0 of the head-change dialog as the album and index 1 as the
     * camera.
     */
    public static final int ACTION_TYPE_ALBUM = 0;
    public static final int ACTION_TYPE_PHOTO = 1;
    // 头像裁剪输出尺寸
    public static final int CROP = 180;
    /**
     * Cropped head images are written under this folder on external storage; the path is computed
     * once, when the class loads.
     */
    private static final String FILE_SAVEPATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/lswb/portrait/";
    private static int DIALOG_DELAY_TIME = 1000;
    /**
     * Content URI of the MediaStore entry that startTakePhoto creates; the camera writes the photo
     * there, and request 11 crops from it.
     */
    private Uri origUri;
    private Uri cropUri;
    private File protraitFile;
    private Bitmap protraitBitmap;
    /**
     * protraitPath and protraitFile are set only by getUploadTempFile, so they always describe the
     * target of the most recent crop, and they are what uploadNewPhoto reads.
     */
    private String protraitPath;
    /**
     * Filesystem path of the same file that origUri points to.
     */
    private String theLarge;
    /**
     * Request codes for onRequestPermissionsResult only; the activity result codes 10 to 12 use a
     * separate channel.
     */
    public static final int CODE_FOR_PERMISSION_PICK_IMAGE = 1;
    public static final int CODE_FOR_PERMISSION_TAKE_PHOTO = 2;
    private KJAdapter mAdapter;
    private KJBitmap mKjb = KJCore.getKJBitmap();

    @BindView(click = true, id = R.id.tv_profile_head_change)
    TextView mTvChangeHead;
    @BindView(id = R.id.iv_profile_user_head, click = false)
    ImageView mIvUserHead;
    @BindView(id = R.id.et_profile_nickname, click = false)
    EditText mEtNickname;
    @BindView(id = R.id.et_profile_email, click = false)
    EditText mEtEmail;
    @BindView(id = R.id.et_profile_mobile, click = false)
    EditText mEtMobile;
    @BindView(click = true, id = R.id.btn_profile_save)
    Button mBtnSave;
    @BindView(id = R.id.pb_small_loading)
    ProgressBar mSmallLoading;
    @BindView(id = R.id.el_profile_loading)
    private EmptyLayout mEmptyLayout;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void customTBTitle(TextView textTitle) {
        textTitle.setText("会员信息");
    }

    /**
     * The head image already cached on the login user is shown at once, and the other fields are
     * filled by the server call; tapping the EmptyLayout repeats that call after an error.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        if (!StringUtils.isEmpty(loginUser.getHead_img())) {
            mKjb.display(mIvUserHead, loginUser.getHead_img());
        }

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getProfile();
            }
        });
        getProfile();

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 获取当前用户个人信息
     */
    private void getProfile() {

        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());


        // The loading state covers the form until one of the callbacks replaces it.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING, "加载会员信息...");
        getHttp().get("https://api.portal.example/v2/index.php/user/get_info",
                params,
                new LSHttpCallBack<NewProfileBean>(aty, NewProfileBean.class) {

                    @Override
                    public void onSuccess(NewProfileBean result) {
                        // The layout is hidden first, and a nonzero code then puts NODATA back,
                        // which the click listener turns into a retry.
                        mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
                        int code = result.getCode();
                        if (code != 0) {
                            ViewInject.toast(result.getMsg());
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        } else {
                            NewProfileBean.Profile profile = result.getInfo();
                            mEtMobile.setText(profile.getMobile());
                            // Mobile is shown but locked; saveProfile never sends it, though
                            // validProfile still requires it to be non-empty.
                            mEtMobile.setEnabled(false);

                            mEtNickname.setText(profile.getNick_name());
                            mEtEmail.setText(profile.getEmail());
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {
                        super.onFailure(errorNo, msg);
                        KJLoger.debug(errorNo+","+msg);
                        // On a transport failure the error is only logged and the NODATA state is
                        // shown, from which a tap retries.
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }
                });
    }

    /**
     * 用户个人信息验证
     */
    private boolean validProfile() {
        // Nickname is checked before mobile, and only the first empty field gets the error and
        // focus; email is optional and is sent as typed, even when empty.
        if (mEtNickname.length() == 0) {
            mEtNickname.setError("未填写昵称");
            mEtNickname.requestFocus();
            return false;
        } else {
            mEtNickname.setError(null);
        }
        if (mEtMobile.length() == 0) {
            mEtMobile.setError("未填写手机号");
            mEtMobile.requestFocus();
            return false;
        } else {
            mEtMobile.setError(null);
        }
        return true;
    }

    /**
     * 保存用户信息到服务器
     */
    private void saveProfile() {
        if (!validProfile()) return;
        HttpParams params = new HttpParams();
        params.put("user_id", AppContext.getInstance().getLoginUid());
        params.put("nick_name", mEtNickname.getText().toString());
        params.put("email", mEtEmail.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(aty.getCurrentFocus().getWindowToken(), 0);
        }

        mSmallLoading.setVisibility(View.VISIBLE);
        // The nickname and email go as request parameters on a GET, with the user id from
        // AppContext.
        getHttp().get("https://api.portal.example/v2/index.php/user/change_data",
                params,
                new LSHttpCallBack<NetBean>(aty, NetBean.class) {

                    @Override
                    public void onSuccess(NetBean result) {
                        mSmallLoading.setVisibility(View.GONE);
                        int code = result.getCode();
                        if (code != 0) {
                            ViewInject.toast(result.getMsg());
                        } else {
                            ViewInject.toast("修改会员信息成功");
                            // Only the nickname is copied into the stored login user; the new
                            // email is kept only on the server.
                            LoginUser loginUser = AppContext.getInstance().getLoginUser();
                            loginUser.setNick_name(mEtNickname.getText().toString());
                            AppContext.getInstance().saveLoginUser(loginUser);
                            mMainLoopHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aty.finish();
                                }
                            }, DIALOG_DELAY_TIME);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {
                        super.onFailure(errorNo, msg);
                        ViewInject.toast("网络不给力，请重试");
                        mSmallLoading.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btn_profile_save:
                saveProfile();
                break;
            case R.id.tv_profile_head_change:
                // The tapped list index from the choose_picture dialog becomes the type passed to
                // selectPicture.
                DialogHelp.getSelectDialog(aty, "选择图片", getResources().getStringArray(R.array.choose_picture), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectPicture(which);
                    }
                }).show();
                break;
        }
    }

    private void selectPicture(int type) {
        switch (type) {
            case ACTION_TYPE_ALBUM:
                // On Android 6.0 and later the album path checks only WRITE_EXTERNAL_STORAGE but
                // asks for both storage permissions; if a request is needed, the picker is started
                // from onRequestPermissionsResult instead of here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0权限处理
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_PERMISSION_PICK_IMAGE);
                    } else {
                        startImagePick();
                    }
                } else {
                    startImagePick();
                }
                break;
            case ACTION_TYPE_PHOTO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0权限处理
                    // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is
                    // missing, all three permissions are requested together.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_FOR_PERMISSION_TAKE_PHOTO);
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
     * 从相册选取照片
     */
    private void startImagePick() {
        // Below KitKat the picker uses GET_CONTENT, and later versions use ACTION_PICK on
        // MediaStore images; both use request 12, so onActivityResult sends the chosen URI on to
        // cropping.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent,
                            "选择图片"), 12
            );
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(intent,
                            "选择图片"), 12
            );

        }
    }

    /**
     * 照相获取图片
     */
    private void startTakePhoto() {
        String savePath = "";
        // A save folder is used only when external storage is mounted; otherwise savePath stays
        // empty and the toast below ends the attempt.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lswb/Camera/";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(savePath)) {
            ViewInject.toast("无法存储照片，请检查SD卡");
            return;
        }
        // The yyyyMMddHHmmss stamp is 14 digits to the second, giving names like lswb_ plus 14
        // digits plus .jpg; two shots within the same second map to the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String filename = "lswb_" + timeStamp + ".jpg";
        File file = new File(savePath, filename);
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The MediaStore entry is registered with the file path in its DATA column, and the
        // returned content URI becomes EXTRA_OUTPUT, so the camera writes the full image to that
        // entry.
        origUri = aty.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        theLarge = savePath + filename;

        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);

        startActivityForResult(intent, 11);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_FOR_PERMISSION_PICK_IMAGE:
                // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked; a denial does
                // nothing, and the user stays on the form.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startImagePick();
                }
                break;
            case CODE_FOR_PERMISSION_TAKE_PHOTO:
                KJLoger.debug("code_for_fermission_take_photo");
                // Any single denied entry marks the camera request as refused.
                boolean isAllGrantedForCamera = true;
                for (int grant : grantResults) {
                    if (grant == PackageManager.PERMISSION_DENIED) {// 如果有权限授予失败，默认用户不想给予app这个权限，不再询问
                        isAllGrantedForCamera = false;
                        break;
                    }
                }
                // grantResults is empty if the request is interrupted: neither camera nor close
                if (isAllGrantedForCamera && grantResults.length > 0) {
                    // When all permissions are granted the photo is started; a denial closes the
                    // whole screen, unlike a denial on the album path.
                    KJLoger.debug("call camera");
                    startTakePhoto();
                } else if (!isAllGrantedForCamera) {
                    KJLoger.debug("permission denied and close acitivy");
                    aty.finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs after a successful crop (request 10). The file that getUploadTempFile named must exist,
     * and the file itself is put in the params under user_protrait. If the server returns code 0,
     * the returned URL is stored on the login user and displayed, and the wait dialog shows
     * success for DIALOG_DELAY_TIME before closing. A nonzero code closes the dialog at once and
     * shows a toast. On a transport failure the library's message stays in the dialog for the same
     * delay.
     */
    private void uploadNewPhoto() {
        // 上传裁剪后的头像
        if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
            showWaitDialog("正在上传头像...");
            HttpParams params = new HttpParams();
            params.put("user_id", AppContext.getInstance().getLoginUid());
            params.put("user_protrait", protraitFile);
            getHttp().oldPost("https://api.portal.example/v2/index.php/user/upload_head", params,
                    new LSHttpCallBack<UserProtrait>(aty, UserProtrait.class) {

                        @Override
                        public void onSuccess(UserProtrait result) {
                            int code = result.getCode();
                            if (code != 0) {
                                hideWaitDialog();
                                ViewInject.toast(result.getMsg());
                            } else {
                                setWaitDialogMessage("头像上传成功");
                                LoginUser loginUser = AppContext.getInstance().getLoginUser();
                                loginUser.setHead_img(result.getUrl());
                                AppContext.getInstance().saveLoginUser(loginUser);
                                mKjb.display(mIvUserHead, result.getUrl());
                                mMainLoopHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the delay, the nickname currently in the field is
                                        // set on the object getLoginUser returns; saveLoginUser is
                                        // not called here.
                                        AppContext.getInstance().getLoginUser().setNick_name(
                                                mEtNickname.getText().toString());
                                        hideWaitDialog();
                                    }
                                }, DIALOG_DELAY_TIME);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String msg) {
                            super.onFailure(errorNo, msg);
                            setWaitDialogMessage(msg);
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

    /**
     * 生成用于保存裁剪后头像的本地文件路径
     *
     * @return 裁剪输出的Uri，无法存储时为null
     */
    private Uri getUploadTempFile(Uri uri) {
        String savePath = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = FILE_SAVEPATH;
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        }
        if (StringUtils.isEmpty(savePath)) {
            ViewInject.toast("无法保存上传的头像，请检查SD卡");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String fileName = "lswb_crop_" + timeStamp;
        String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        String extension = FileUtil.getFileFormat(StringUtils.isEmpty(path) ? ImageUtils.getAbsoluteImagePath(aty, uri) : path);
        if (StringUtils.isEmpty(extension)) {
            extension = "jpg";
        }
        fileName += "." + extension;

        savePath = savePath + fileName;
        protraitPath = savePath;
        Uri imgUri = Uri.fromFile(new File(savePath));
        protraitFile = new File(protraitPath);
        cropUri = imgUri;
        return imgUri;
    }


    /**
     * 裁剪图片方法实现
     */
    private void startActionCrop(Uri uri) {
        // getUploadTempFile runs while this intent is built, so the upload target fields are set
        // before the crop screen opens.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", getUploadTempFile(uri));
        intent.putExtra("crop", "true");

        // With a 1:1 aspect ratio and CROP for both output sides, the cropped head comes back as
        // 180 by 180.
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP); // 输出图片大小
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        // Request 10 returns to onActivityResult, which starts the upload.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick, photo or crop stops the chain here, and nothing is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case 10:
                uploadNewPhoto();
                break;
            // A photo result carries no image URI, because the camera wrote to EXTRA_OUTPUT, so
            // the stored origUri is cropped instead.
            case 11:
                startActionCrop(origUri);// 拍照后裁剪
                break;
            case 12:// 选图后裁剪
                // For the album picker the chosen image's URI comes back in data.
                startActionCrop(data.getData());
                break;
            default:
                break;
        }
    }

}
