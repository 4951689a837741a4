/*
 * Adds an entry with a nickname and a photo. The photo row opens a bottom dialog offering gallery
 * or camera; the picked or captured image goes to the system crop activity, and the cropped file
 * is shown in photoView and uploaded through CloudUploader. prepareAvatarFile must run before the
 * camera or gallery opens, because it sets the directory, file names, cameraFile and photoUri that
 * later results read. Request codes 2049, 2050 and 2051 chain the camera, gallery and crop steps
 * through onActivityResult.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.ToastUtils;
import app.device.api.CloudUploader;
import app.device.model.DeviceBean;
import app.device.util.DensityUtil;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddWhiteUserActivity extends BaseActivity{

    public CommonNavBar navBar;

    public String avatarPath;
    public Uri photoUri;
    public File cameraFile;
    /**
     * Name of the cropped file; it is also the last segment of the upload path
     * "User/headers/<name>".
     */
    public String croppedFileName;
    public String avatarUrl;
    public String avatarDir = "";
    public ImageView photoView;
    public Dialog pictureDialog;
    /**
     * Matched in onRequestPermissionsResult to resume the camera flow after the permission dialog.
     */
    public int permissionRequestCode = 0x01;
    public DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_white_user;
    }

    @Override
    public void initView() {

    }

    @Override
    public void bindViews() {
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name),
                getString(R.string.plan_add));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewFinder.setOnClickListener(R.id.camera_setting, this);
        photoView = viewFinder.getView(R.id.iv_photo);
    }

    /**
     * 导航栏点击事件
     *
     * @param navBarItem
     */
    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            // Going back also reports RESULT_OK to the caller.
            setResult(RESULT_OK);
            finish();
        } else if (navBarItem == CommonNavBar.NavAction.RIGHT_FIRST) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Result 1 carries a nickname, which is shown in the nickname row.
                    String NickName = data.getStringExtra("intent_string");
                    ((EntryView)viewFinder.getView(R.id.ev_nick_name)).setRightText(NickName);
                }
                break;
            // 照相机
            case 2049:
                if (RESULT_OK == resultCode) {
                    // The camera wrote the original photo to photoUri; the crop output goes to
                    // cameraFile, which is avatarPath, where case 2051 reads it.
                    cropImage(photoUri, Uri.fromFile(cameraFile));
                }

                break;
            // 相册
            case 2050:
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // Gallery picks are cropped into the same cameraFile as camera shots.
                        Uri cropUri = Uri.fromFile(cameraFile);
                        cropImage(imageUri, cropUri);
                    }
                }
                break;
            // 裁剪
            case 2051:
                // This case does not check resultCode; if no cropped file can be decoded, head is
                // null and nothing is shown or uploaded. The bitmap is re-encoded as PNG, where
                // the quality value has no effect.
                Bitmap head = BitmapFactory.decodeFile(avatarPath);
                if (null != head) {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    head.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] byteArray = baos.toByteArray();
                    // 设置头像
                    ImageLoader.loadAvatar(photoView, byteArray);
                    // 上传服务器

                    uploadAvatar();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.camera_setting == id) {
            showPictureDialog();
        } else if (id == R.id.choosePhoto) {
            // The file must be prepared before the gallery opens, so the crop step that follows
            // has a target file.
            prepareAvatarFile();
            openGallery();
            pictureDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // On API 23 and above, the permission request is asynchronous, so on a first attempt
            // the check below fails and the camera opens from onRequestPermissionsResult instead.
            // Below 23, the check passes directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                            permissionRequestCode);
                }
            }
            if (hasCameraPermission()) {
                prepareAvatarFile();
                openCamera(photoUri);
            }
            pictureDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pictureDialog.dismiss();
        }
    }

    /**
     * 上传服务器
     */
    public final void uploadAvatar() {
        // Returns early if no avatar file has been prepared yet.
        if (TextUtils.isEmpty(avatarPath)) {
            return;
        }
        CloudUploader.getInstance().uploadFile(new StringBuilder().append("User/headers/").append(croppedFileName).toString(), avatarPath, (ResultStatus status) -> {
            onUploadResult(status);
        });
    }
    /**
     * 头像上传后回调
     *
     * @param status
     */
    private void onUploadResult(ResultStatus status) {
        if (status == ResultStatus.SUCCESS) {
            // On success, the status message carries the uploaded file's address.
            avatarUrl = status.getMessage();
            runOnUiThread(()-> {

            });
        } else if (status == ResultStatus.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    /**
     * 准备头像文件
     */
    public void prepareAvatarFile() {
        avatarDir = FileUtil.getDirPath("avatar");
        generatePhotoNames();
    }

    /**
     * 照片命名
     */
    public void generatePhotoNames() {
        // Both names share one timestamp down to the second, so an original and its cropped file
        // form a pair.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String date = dateFormat.format(new Date());
        String photoName = "pic_origin_" + date + ".jpg";
        croppedFileName = "pic_after_crop_" + date + ".jpg";
        avatarPath = avatarDir + croppedFileName;
        cameraFile = new File(avatarPath);
        // A FileProvider content URI lets the camera app write the original photo; the authority
        // must match the app's declared provider.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(avatarDir, photoName));
    }

    /**
     * 判断是否有拍照权限
     *
     * @return boolean
     */
    public boolean hasCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 打开照相机
     *
     * @param dataUri
     */
    public final void openCamera(Uri dataUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, dataUri);
        startActivityForResult(intent, 2049);
    }

    /**
     * 裁剪图片方法实现
     */
    public void cropImage(Uri uri, Uri outUri) {
        // Requests a square 1:1 crop of 200 by 200 pixels written to outUri; the read grant lets
        // the crop app open a content URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 开启裁剪：打开的Intent所显示的View可裁剪
        intent.putExtra("crop", true);
        // 裁剪宽高比为1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪输出大小
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        // 输出文件
        intent.putExtra("output", outUri);
        // 返回data为 true直接返回bitmap可能会很占内存
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    /**
     * 打开图库
     */
    public final void openGallery() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 打开文件
        startActivityForResult(intentFromGallery, 2050);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // 请求被中断时结果数组可能为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Same steps as a direct camera tap once the permission is granted.
                prepareAvatarFile();
                openCamera(photoUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 选择图片对话框
     */
    public final void showPictureDialog() {
        // A new dialog is built on each show; onClick dismisses it for the gallery, camera and
        // cancel buttons.
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pictureDialog.setContentView(view);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The dialog spans the screen width minus 16dp, sits 8dp above the bottom edge and is
        // anchored to the bottom.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16.0F);
        params.bottomMargin = DensityUtil.dp2px(this, 8.0F);
        view.setLayoutParams(params);
        pictureDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = pictureDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        pictureDialog.show();
    }
}
