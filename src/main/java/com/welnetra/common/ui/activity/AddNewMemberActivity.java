/*
 * Builds a new member entry. The nickname, phone number and password are each typed on a separate
 * screen and copied back into the matching text view. The avatar comes from the camera or the
 * gallery, then passes through the system crop screen; its bitmap is shown, and the cropped file
 * is uploaded and submitted. prepareAvatarDir must run before a capture or pick, because it sets
 * the shared file fields that the result branches and the upload read. Request codes link each
 * started screen to its branch in onActivityResult.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.util.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddNewMemberActivity extends BaseActivity {
    public static final String TAG = AddNewMemberActivity.class.getName();
    public ImageView avatarView;
    public String avatarDir = ""; //头像存储目录
    public String cropFileName;  // 裁剪后的头像名称 pic_after_crop_时间.jpg
    public String filePath;// 要上传到后台的头像文件的路径
    /**
     * Output of the crop screen and the file later uploaded; it stays null until generateFileNames
     * has run, which is why the gallery branch checks it.
     */
    public File cropFile;
    /**
     * Content URI the camera writes the original photo to, and the crop input after a camera shot.
     */
    public Uri photoUri;
    public Dialog pictureDialog;
    public TextView nicknameView;
    public TextView phoneView;
    public TextView pwdView;
    public int permissionRequestCode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_new_member;
    }


    /**
     * Colors the text from start to its end. For "昵称*" with start 2, only the trailing asterisk
     * (index 2 of length 3) is colored, and "手机号*" with start 3 works the same way.
     * SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either edge take the color too.
     */
    public final SpannableString buildRedSpan(String text, int start) {
        SpannableString styledText = new SpannableString(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF4848"));
        styledText.setSpan(redSpan, start, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return styledText;
    }

    @Override
    public void initData() {
        loadDefaultAvatar();
    }

    @Override
    public void initView() {
        initNavBar();
        avatarView = viewFinder.getView(R.id.iv_photo);
        nicknameView = viewFinder.getView(R.id.tv_nickname);
        phoneView = viewFinder.getView(R.id.tv_phone);
        pwdView = viewFinder.getView(R.id.tv_pwd);
        SpannableString nick = buildRedSpan("昵称*", 2);
        TextView tv_nick = viewFinder.getView(R.id.tv_nick);
        tv_nick.setText(nick);
        SpannableString mobile = buildRedSpan("手机号*", 3);
        TextView tv_mobile = viewFinder.getView(R.id.tv_mobile);
        tv_mobile.setText(mobile);
    }

    /**
     * 加载默认的头像
     */
    public final void loadDefaultAvatar()
    {
        ImageLoader.loadAvatar(avatarView, R.drawable.logo);
    }


    public final void initNavBar() {
        CommonNavBar commonNavBar = viewFinder.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_new_member));
        commonNavBar.setOnNavBarClick(action -> handleNavBarClick(action));
    }

    /**
     * The first left button closes the screen; the first right button, labelled with the save
     * string, goes to onNavRightClick.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
            onNavRightClick();
        }
    }

    public final void onNavRightClick() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches the avatar sheet buttons, the fingerprint and door-card rows (collection 1
        // and 2), and the nickname, phone and password rows (addNewUser 1 to 3, request codes 1000
        // to 1002).
        int viewId = v.getId();
        if (viewId == R.id.camera_setting) {
            showPhotoDialog();
        } else if (viewId == R.id.choosePhoto) {
            // The file fields must be set before the picker returns, since its result crops into
            // cropFile. Closing the sheet afterwards needs pictureDialog to exist already from
            // showPhotoDialog.
            prepareAvatarDir();
            pickPhotoFromGallery();
            pictureDialog.dismiss();
        } else if (viewId == R.id.takePhoto) {
            // 22 is API level 22. Only API 23 and above ask for the camera permission at runtime;
            // older versions go straight to the camera.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {   // ANDROID 6.0 之后动态获取摄像头权限
                // Without the grant, only the permission request is sent on this tap; nothing is
                // captured and the sheet stays open.
                if (!hasCameraPermission()) {
                    // 若没有权限，则动态申请权限
                    ActivityCompat.requestPermissions(AddNewMemberActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            permissionRequestCode);
                } else {
                    prepareAvatarDir();
                    capturePhoto(photoUri);
                    pictureDialog.dismiss();
                }
            } else {
                prepareAvatarDir();
                capturePhoto(photoUri);
                pictureDialog.dismiss();
            }
        } else if (viewId == R.id.btn_cancel) {
            pictureDialog.dismiss();
        } else if (viewId == R.id.rl_fingerprint) {
            Intent intent = new Intent(AddNewMemberActivity.this, InformationCollectionActivity.class);
            intent.putExtra("collection", 1);
            startActivity(intent);
        } else if (viewId == R.id.rl_add_nickname) {
            Intent intent = new Intent(AddNewMemberActivity.this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 1);
            // Request code 1000 is matched in onActivityResult to fill the nickname view; 1001 and
            // 1002 below do the same for phone and password.
            startActivityForResult(intent, 1000);
        } else if (viewId == R.id.rl_add_phone) {
            Intent intent = new Intent(AddNewMemberActivity.this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 2);
            startActivityForResult(intent, 1001);
        } else if (viewId == R.id.rl_password) {
            Intent intent = new Intent(AddNewMemberActivity.this, AddMemberInformationActivity.class);
            intent.putExtra("addNewUser", 3);
            startActivityForResult(intent, 1002);
        } else if (viewId == R.id.rl_door_card) {
            Intent intent = new Intent(AddNewMemberActivity.this, InformationCollectionActivity.class);
            intent.putExtra("collection", 2);
            startActivity(intent);
        }
    }

    /**
     * 显示修改头像的对话框
     */
    public final void showPhotoDialog() {
        // Each call builds a new dialog and replaces the one held in pictureDialog, and the
        // sheet's button branches later dismiss that one. A dialog without a window is neither
        // positioned nor shown.
        pictureDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        pictureDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null));
        Window window = pictureDialog.getWindow();
        if (window == null) { return;}
        window.setGravity(Gravity.BOTTOM);// 底部显示

        WindowManager.LayoutParams lp =window.getAttributes();
        lp.y = 20;// 设置Dialog距离底部的距离
        window.setAttributes(lp);
        pictureDialog.show();         // 显示修改头像弹窗
    }

    /**
     * 调用相机获取头像
     */
    public final void capturePhoto(Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 2049);
    }


    /**
     * 构建相机或截取图片的存储路径，图片名称 pic_origin_+time+.jpg
     */
    public void prepareAvatarDir()
    {
        // The directory path is computed every time, but the file fields are rebuilt only when the
        // storage state is "mounted". Otherwise a toast is shown and the fields keep their earlier
        // values, or null on first use.
        avatarDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/avatar";
        if (Environment.getExternalStorageState().equals("mounted"))
        {
            File dir = new File(avatarDir);
            if (!dir.exists()) {   // 如果目录不存在，则创建
                dir.mkdirs();
            }
        } else {
            Toast.makeText(this, "无法保存头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建相机或截取图片的存储路径，图片名称
        generateFileNames();
    }


    /**
     * 产生图像数据的存储文件名称，为了避免新、旧图像的名称相同而导致问题，图像名称中都拼接上时间信息
     */
    public void generateFileNames() {
        // Both names share one 14-digit timestamp, so a shot and its crop pair up, as
        // pic_origin_<stamp>.jpg and pic_after_crop_<stamp>.jpg. Two calls within the same second
        // produce the same names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String timestamp = format.format(new Date());
        String originFileName = "pic_origin_" + timestamp + ".jpg";  // 原图像文件
        cropFileName = "pic_after_crop_" + timestamp + ".jpg";  // 裁剪后的图像文件

        filePath = avatarDir + "/" + cropFileName;  // 要上传到后台的头像文件的路径
        cropFile = new File(filePath);
        // The authority is the package name plus ".fileprovider". getUriForFile throws unless a
        // provider with that authority covers this path.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(avatarDir, originFileName));
    }

    /**
     * 判断是否有摄像头权限
     */
    public boolean hasCameraPermission() {
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 从相册中获取头像图片
     */
    public final void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2050);
    }


    /**
     * 使用系统剪辑功能进行图像剪裁
     */
    public void cropPhoto(Uri imageUri, Uri outputUri) {
        // Asks for a square 1:1 crop scaled to 200x200 and written to outputUri. Through
        // return-data it also comes back as a bitmap under "data", with request code 2051. The
        // read grant lets the crop screen open a content URI such as photoUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancel leaves every view and field as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String info;
                switch (requestCode) {
                    case 1000:
                        // The information screen returns its text under the "infomation" key; an
                        // absent or empty value keeps the current text.
                        info = data.getStringExtra("infomation");
                        if (info != null && !TextUtils.isEmpty(info)) {
                            nicknameView.setText(info);
                        }
                        break;
                    case 1001:
                        info = data.getStringExtra("infomation");
                        if (info != null && !TextUtils.isEmpty(info)) {
                            phoneView.setText(info);
                        }
                        break;
                    case 1002:
                        info = data.getStringExtra("infomation");
                        if (info != null && !TextUtils.isEmpty(info)) {
                            pwdView.setText(info);
                        }
                        break;
                    // 从相册中选择照片
                    case 2050:
                        if (data != null) {
                            Uri uri = data.getData();
                            if (uri != null && cropFile != null) {
                                // The chosen image is cropped into cropFile. If no file fields
                                // were ever set, the pick is dropped.
                                cropPhoto(uri, Uri.fromFile(cropFile));
                            }
                        }
                        break;
                    // 从相机拍摄照片
                    case 2049:
                        if (RESULT_OK == resultCode) {
                            cropPhoto(photoUri, Uri.fromFile(cropFile));
                        }
                        break;
                    /***
                     调用系统中自带的图片剪裁
                     ***/
                    case 2051:
                        if (data != null && data.getExtras() != null) {
                            Bundle extras = data.getExtras();
                            // The returned bitmap is used only for display. It is compressed to
                            // PNG bytes, where the quality value has no effect, and shown in the
                            // avatar view.
                            Bitmap head = extras.getParcelable("data");
                            if (head != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                head.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] bitmapByte = baos.toByteArray();

                                ImageLoader.loadAvatar(avatarView, bitmapByte);
                            }
                            // The upload reads the cropped file at filePath, not the bitmap, so it
                            // runs whenever extras are present, even if no bitmap came back.
                            uploadHeader();
                        }
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * 提交新的头像信息
     */
    public final void sendProfileUpdate(String filePath) {
        ApiClient2.getInstance().sendMessage(TAG, filePath, null, null, response -> submitProfile(response));
    }

    private void submitProfile(ApiResponse response) {
        ApiClient2.getInstance().handleResponse(response, status -> handleSubmitResult(status));
    }

    private void handleSubmitResult(ResultCodes.ResultStatus status) {
        // The status message is toasted, and the local cropped path is stored under "profile"
        // whatever the status is.
        showToast(status.getMessage());
        ProjectContext.preferences.putString("profile",filePath);
    }

    /**
     * 上传选中的头像图片
     */
    public final void uploadHeader() {
        if (TextUtils.isEmpty(filePath)) { return; }      // 需要对头像为空值做一个判断

        // The remote key reuses the cropped file name, as in
        // User/headers/pic_after_crop_<stamp>.jpg.
        String key = "User/headers/" + cropFileName; // 上传到服务器上的路径和文件名称

        CloudUploader.getInstance().uploadFile(key, filePath, status -> handleUploadResult(status));

    }

    private void handleUploadResult(ResultCodes.ResultStatus status) {
        // On success the media scanner is told to index the local file, and the success status's
        // message is submitted as the profile value. FAIL shows an error toast, and any other
        // status does nothing.
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            // 通知媒体库扫描头像文件, 并提交头像信息
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));

            sendProfileUpdate(status.getMessage());
        } else if (status == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.showError(getResources().getString(R.string.screen_fail));
        }
    }
}
