/*
 * Personal settings screen: shows the nickname, phone and gesture-password state from stored
 * preferences, links to their editing screens, and replaces the avatar. The avatar flow runs from
 * a bottom sheet to the gallery (2050) or the camera (2049, after the runtime CAMERA permission),
 * then to the system cropper (2051), which writes into outputFile. The result is decoded and
 * shown, then uploaded to cloud storage under User/headers/; on success a media scan is broadcast
 * and a log is uploaded, and its response stores the local path as "profile", which refreshAvatar
 * reads. Paths and the camera Uri are kept in fields saved across activity recreation, because the
 * camera or cropper can be in front while this activity is rebuilt.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.AccountManager;
import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.util.DensityUtil;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ClickGuard;
import app.frame.core.util.DeviceBindHelper;
import app.frame.core.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PersonalCenterActivity extends BaseActivity {

    public TextView nicknameView;
    public TextView phoneView;
    public TextView gestureView;
    public ImageView avatarView;

    /**
     * Directory string from FileUtil; createAvatarFiles joins it to file names by plain
     * concatenation.
     */
    public String avatarDir = "";
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 0x01;
    /**
     * FileProvider content Uri of the uncropped camera capture, also the cropper's input after the
     * camera returns.
     */
    public Uri cameraUri;
    /**
     * Path of the cropped image: the cropper's output, the upload source and the value finally
     * stored as "profile".
     */
    public String photoPath;
    /**
     * Created in showPhotoDialog; the gallery, camera and cancel clicks dismiss it, so those
     * clicks assume it exists.
     */
    public Dialog pickerDialog;
    public boolean gesturePasswordSet;
    /**
     * Also the remote file name under User/headers/.
     */
    public String cropFileName;
    /**
     * Cropper output target, wrapped with Uri.fromFile when the crop is launched.
     */
    public File outputFile;
    public static final String tag = PersonalCenterActivity.class
            .getName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    /**
     * Each call makes a fresh set of timestamped names, so it must run right before a gallery pick
     * or camera launch.
     */
    public void prepareAvatarDir() {
        avatarDir = FileUtil.getDirectory("avatar");
        createAvatarFiles();
    }

    public final void initNavBar() {
        CommonNavBar navBar = ViewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
    }

    private void handleNavBarClick(CommonNavBar.NavAction navAction) {
        if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void initView() {
        initNavBar();
        // 放宽 VM 策略，允许以 file:// Uri 调用系统相机和裁剪
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        avatarView = ViewFinder.getView(R.id.iv_photo);
        nicknameView = ViewFinder.getView(R.id.tv_nickname);
        phoneView = ViewFinder.getView(R.id.tv_phone);
        gestureView = ViewFinder.getView(R.id.tv_gesture);
    }

    @Override
    public void initData() {
        refreshAvatar();
    }

    public final void refreshAvatar() {
        // Displays whatever local path was last saved under "profile".
        ImageLoader.loadAvatar(avatarView, ProjectContext.preferences.getString("profile"));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshAvatar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("avatarDir", avatarDir);
        outState.putString("photoPath", photoPath);
        outState.putString("cropFileName", cropFileName);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        avatarDir = savedInstanceState.getString("avatarDir", avatarDir);
        photoPath = savedInstanceState.getString("photoPath");
        cropFileName = savedInstanceState.getString("cropFileName");
        cameraUri = savedInstanceState.getParcelable("cameraUri");
        // outputFile is not saved itself, so it is rebuilt from photoPath.
        if (photoPath != null) {
            outputFile = new File(photoPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // 调用系统相机申请拍照权限回调
        if (requestCode == permissionRequestCode) {
            // A grant only shows up on the first entry; an empty result array counts as a denial.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                // 如果允许了相机权限，做自己的事
                prepareAvatarDir();
                // Launches the camera deferred by the takePhoto click while the permission prompt
                // was open.
                takePhotoWithCamera(cameraUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void createAvatarFiles() {
        // The timestamp is to the second, so two setups within the same second produce the same
        // file names.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String date = mDateFormat.format(new Date());
        String originName = "pic_origin_" + date + ".jpg";
        cropFileName = "pic_after_crop_" + date + ".jpg";
        photoPath = avatarDir + cropFileName;
        outputFile = new File(photoPath);
        // The authority is the package name plus ".fileprovider"; the uncropped file is reached
        // only through this Uri.
        cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(avatarDir, originName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so edits made in the nickname, phone or gesture screens show on
        // return.
        nicknameView.setText(ProjectContext.preferences.getString("nickname"));
        phoneView.setText(ProjectContext.preferences.getString("mobile"));
        gesturePasswordSet = DeviceBindHelper.getBoolean("gesture_flg");
        // The row label tells whether a gesture password is set.
        if (gesturePasswordSet) {
            gestureView.setText("修改");
        } else {
            gestureView.setText("暂无");
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickGuard.isFastClick())
            return;
        int id = v.getId();
        if (id == R.id.rl_change_login_password) {
            ViewFinder.openActivity(this, ChangePwdActivity.class, false);
        } else if (id == R.id.rl_modify_nickname) {
            ViewFinder.openActivity(this, ModifyNicknameActivity.class, false);
        } else if (id == R.id.rl_modify_binding_phone) {
            Intent intent = new Intent(this, ModifyBindingPhoneFirstActivity.class);
            intent.putExtra("mobile", ProjectContext.preferences.getString("mobile"));
            startActivity(intent);
        } else if (id == R.id.rl_gesture_password) {
            // An existing gesture password must be verified through PatternCheckingActivity first;
            // without one the user goes straight to creating it.
            if (gesturePasswordSet) {
                ViewFinder.openActivity(this, PatternCheckingActivity.class, false);
            } else {
                ViewFinder.openActivity(this, GesturePasswordActivity.class, false);
            }
        } else if (id == R.id.camera_setting) {
            showPhotoDialog();
        } else if (id == R.id.tv_logout) {
            AccountManager.getInstance().showSignOutDialog(this, false);
        } else if (id == R.id.choosePhoto) {
            prepareAvatarDir();
            pickFromGallery();
            pickerDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // 运行时申请相机权限，已授权时直接拍照
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasCameraPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }

            // Checked again because the request is asynchronous: this passes only when the
            // permission was already held, avoiding a second launch from the callback.
            if (hasCameraPermission()) {
                prepareAvatarDir();
                takePhotoWithCamera(cameraUri);
            }
            pickerDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pickerDialog.dismiss();
        }
    }

    /**
     * 判断相机权限
     */
    public boolean hasCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 使用系统选择图片相机
     */
    public final void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images in external media; the result comes back under 2050.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2050);
    }

    /**
     * 弹出选择头像来源的对话框
     */
    public final void showPhotoDialog() {
        pickerDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pickerDialog.setContentView(dialogView);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        // The sheet is the screen width minus 16dp; for example, if 16dp is 48px on a 1080px-wide
        // screen, it is 1032px wide, with an 8dp gap above the bottom edge.
        params.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(this, 16.0F);
        params.bottomMargin = DensityUtil.dpToPx(this, 8.0F);
        dialogView.setLayoutParams(params);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pickerDialog.show();
    }

    /**
     * 使用系统相机拍照
     */
    public final void takePhotoWithCamera(Uri cameraUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to cameraUri instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 2049);
    }

    public void cropImage(Uri uri, Uri outPutUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the cropper read a content Uri such as cameraUri or a gallery Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", true);
        // Forces a square 1:1 crop scaled to 200 by 200 pixels, written to outPutUri.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2050:
                // A cancelled pick returns no data, so no crop starts.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(outputFile));
                    }
                }
                break;
            case 2049:
                // The camera returns no Intent data when EXTRA_OUTPUT is used, so success is
                // judged only by the result code.
                if (RESULT_OK == resultCode) {
                    cropImage(cameraUri, Uri.fromFile(outputFile));
                }
                break;
            case 2051:
                // The cropped file is decoded from disk; if the crop was cancelled and no file
                // exists, the bitmap is null and nothing happens.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // These PNG bytes are only for display; the upload sends the file at
                    // photoPath.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    byte[] imagebyte = out.toByteArray();
                    ImageLoader.loadAvatarBytes(avatarView, imagebyte);
                    uploadAvatar();
                }
                break;
        }
    }

    public final void uploadAvatar() {
        // Nothing is uploaded before createAvatarFiles has set a path.
        if (TextUtils.isEmpty(photoPath))
            return;
        CloudUploader.getInstance().uploadFile("User/headers/" + cropFileName, photoPath, this::onImageSaved);
    }

    private void onImageSaved(ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // On success the local file is announced to the media scanner before the log upload.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(photoPath)));
            sendBroadcast(intent);
            sendLog(resultStatus.getMessage());
        } else if (resultStatus == ResultCodes.ResultStatus.FAIL) {
            // Only FAIL shows a toast; any other non-success status is silently ignored.
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    public final void sendLog(String result) {
        ApiClient2.getInstance().uploadLog(tag, result, null, null, this::onUploadDone);
    }

    private void onUploadDone(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, this::onUploadResult);
    }

    private void onUploadResult(ResultCodes.ResultStatus status) {
        // Writing "profile" here makes later refreshAvatar calls load the new local file.
        showToast(status.getMessage());
        // 保存本地头像路径
        ProjectContext.preferences.putString("profile", photoPath);
    }

}
