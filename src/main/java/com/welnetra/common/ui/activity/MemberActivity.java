/*
 * Edits one family member's details. initData fills the form from the map passed as "ITEM", and
 * the nav bar's save text sends nickname, phone, finger name, avatar and push flag through
 * ApiClient2.updateMember. The avatar flow: camera_setting opens a bottom dialog. Choosing gallery
 * or camera first builds timestamped file names, then starts the picker (2050) or camera (2049).
 * Either result is handed to the system crop intent (2051), whose output file is shown in
 * photoView and uploaded by CloudUploader. The shared path fields tie these steps together and are
 * kept in the saved instance state.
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
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.adapter.OpenLockAdapter;
import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.device.util.StringUtils;

import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MemberActivity extends BaseActivity implements EntryView.EntryListener, OpenLockAdapter.OnOpenLockListener {
    /**
     * Used as the request tag for updateMember.
     */
    public static final String CLASS_NAME = MemberActivity.class.getName();

    /**
     * 1 means notifications on and 0 means off; set from "open_push" in initData and from the
     * switch.
     */
    public int openPush;
    public CommonNavBar navBar;
    /**
     * Member map from the intent; while it is null, saving does nothing.
     */
    public Map itemInfo;
    /**
     * 0 is the default edit mode; any other value switches initView to the add layout.
     */
    public int actionType;
    /**
     * Message returned by a successful avatar upload, sent as the profile value on save; stays
     * null if no upload has succeeded.
     */
    public String resultMessage;
    // 用于保存拍照图片的uri
    public Uri photoUri;
    /**
     * avatarDir + cropPicName; the crop intent writes here and the 2051 result is decoded from
     * here.
     */
    public String cropPath;
    // 剪切后图像文件
    public File cropFile;
    /**
     * Also forms the upload key under "User/headers/".
     */
    public String cropPicName;
    /**
     * Empty until initAvatarDir runs.
     */
    public String avatarDir = "";
    public Dialog pictureDialog;

    public ImageView photoView;
    /**
     * Must match the code checked in onRequestPermissionsResult.
     */
    public int permissionRequestCode = 1;

    /**
     * Shows loading; the response flows through requestSave into handleSaveResult, which dismisses
     * it.
     */
    public final void saveMemberInfo(int id, String nickName, String tel, String profile, String finger, int open_push) {
        showLoading();
        ApiClient2.getInstance().updateMember(CLASS_NAME, id, nickName, tel, profile, finger, open_push,
                response -> requestSave(response));
    }

    private void requestSave(ApiResponse response) {
        ApiClient2.getInstance().execute(response, result -> handleSaveResult(result));
    }

    /**
     * On success the caller gets RESULT_OK and the screen closes; otherwise the message is toasted
     * and the form stays open.
     */
    private void handleSaveResult(ResultStatus result) {
        dismissLoading();
        if (result == ResultStatus.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }


    public final void uploadAvatar() {
        // Before initAvatarDir has run, or after a restore without a saved path, there is no
        // cropped file to upload.
        if (TextUtils.isEmpty(cropPath)) return;
        CloudUploader.getInstance().uploadFile("User/headers/" + cropPicName, cropPath,
                result -> handleUploadResult(result));
    }

    /**
     * SUCCESS scans the cropped file into the media library and keeps the message for saving; FAIL
     * shows a toast; any other status is ignored.
     */
    private void handleUploadResult(ResultStatus result) {
        if (result == ResultStatus.SUCCESS) {
            //刷新媒体库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cropPath))));
            resultMessage = result.getMessage();

        } else if (result == ResultStatus.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }


    /**
     * 创建图片文件路径
     */
    public void initAvatarDir() {
        avatarDir = FileUtil.getDir("avatar");
        // Fresh names on every pick or capture, so a new attempt does not reuse the previous
        // files.
        generateFileNames();
    }

    public void generateFileNames() {
        // Both names share one Date, so the original and cropped files carry the same 14-digit
        // stamp; two calls in the same second produce identical names.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        String pic_origin_name = "pic_origin_" + format.format(date) + ".jpg";
        cropPicName = "pic_after_crop_" + format.format(date) + ".jpg";
        cropPath = avatarDir + cropPicName;
        cropFile = new File(cropPath);
        // The camera writes the original photo to this content URI, which uses the authority
        // package name + ".fileprovider"; cropImage later reads from it.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(avatarDir, pic_origin_name));
    }

    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onNetworkStateChanged(ApiResponse response) {
        super.onNetworkStateChanged(response);
        "accessInvite".equals(response.getTaskId());
    }


    //权限回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled here; on grant it repeats the takePhoto steps that
        // could not run while permission was pending.
        if (requestCode == permissionRequestCode) {
            // 如果请求被拒绝，那么通常grantResults数组为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//已授权
                // photoUri is built inside initAvatarDir, so that must run before capturePhoto.
                initAvatarDir();
                capturePhoto(photoUri);
            } else {//拒绝授权
                Toast.makeText(MemberActivity.this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // camera_setting opens the dialog; the other three ids are the dialog's buttons, and each
        // one dismisses it.
        int id = v.getId();
        if (id == R.id.camera_setting) {
            showPictureDialog();
        } else if (id == R.id.choosePhoto) {
            initAvatarDir();
            pickImageFromGallery();
            pictureDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // On API 23 and above, requestPermissions is asynchronous, so the following check is
            // still false and capture continues in onRequestPermissionsResult instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission())
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, permissionRequestCode);
            }
            // When permission is already held, capture starts at once.
            if (hasCameraPermission()) {
                initAvatarDir();
                capturePhoto(photoUri);
            }
            pictureDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pictureDialog.dismiss();
        }
    }

    public final void showPictureDialog() {
        // A new dialog is built on every open, so pictureDialog always refers to the latest one.
        pictureDialog = new Dialog(MemberActivity.this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        //将布局设置给Dialog
        pictureDialog.setContentView(dialogView);
        //获取当前Activity所在的窗体
        Window dialogWindow = pictureDialog.getWindow();
        // Without a window the dialog is never shown.
        if (dialogWindow == null) {
            return;
        }
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;//设置Dialog距离底部的距离
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        pictureDialog.show();//显示对话框
    }

    /**
     * 拍照
     */
    public final void capturePhoto(Uri photoUri) {
        // The full-size photo goes to photoUri; onActivityResult sees it under code 2049.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(openCameraIntent, 2049);
    }

    /**
     * 选择本地图片
     */
    public final void pickImageFromGallery() {
        Intent selectImageIntent = new Intent(Intent.ACTION_PICK,
                null);
        selectImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // The chosen image URI comes back in data.getData() under code 2050.
        startActivityForResult(selectImageIntent, 2050);
    }

    /**
     * Requests a square 1:1 crop scaled to 200 by 200 and written to outputUri. The read grant
     * lets the crop app open FileProvider URIs such as photoUri.
     */
    public void cropImage(Uri uri, Uri outputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", true);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        // The result returns under 2051, and the file at cropPath is read there.
        startActivityForResult(intent, 2051);
    }

    @Override
    public void onSwitchChanged(View view, boolean on) {
        // Keeps openPush in step with the switch for the next save.
        openPush = on ? 1 : 0;
        ((EntryView) view).setSwitchIsOpen(on);
    }

    @Override
    public void onOpenLock(Map<String, Object> item) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("avatarDir", avatarDir);
        outState.putString("cropPath", cropPath);
        outState.putString("cropPicName", cropPicName);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If "avatarDir" was not saved, the current value is kept.
        avatarDir = savedInstanceState.getString("avatarDir", avatarDir);
        cropPath = savedInstanceState.getString("cropPath");
        cropPicName = savedInstanceState.getString("cropPicName");
        photoUri = savedInstanceState.getParcelable("photoUri");
        // File objects are not saved, so cropFile is rebuilt from the restored path.
        if (cropPath != null) {
            cropFile = new File(cropPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 2049:
                // The camera's output file at photoUri is cropped into cropFile.
                if (RESULT_OK == resultCode) {
                    // 剪切图片，保存并开启方法裁剪照片
                    cropImage(photoUri, Uri.fromFile(cropFile));
                }
                break;
            case 2050:
                // resultCode is not checked here; a cancelled pick gives null data and is skipped.
                if (null != data) { // 判断返回结果是否为空
                    final Uri uri = data.getData();
                    // 剪切图片，保存并开启方法裁剪照片
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(cropFile));
                    }
                }
                break;
            // When cropping wrote nothing, decodeFile returns null and nothing is shown or
            // uploaded.
            case 2051:
                final Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                if (bitmap != null) {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The PNG bytes are only for display; the upload sends the file at cropPath.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    ImageLoader.loadAvatar(photoView, stream.toByteArray());
                    uploadAvatar();
                }
                break;
        }
    }

    @Override
    public void initData() {
        // Without "ITEM" the form stays empty and saving does nothing.
        itemInfo = (Map) getIntent().getSerializableExtra("ITEM");
        if (itemInfo == null) return;


        // 账号
        ((EntryView) viewHelper.getView(R.id.ev_user_id)).setRightText(TextUtils.isEmpty((String) itemInfo.get("user_num")) ? "" : (String) itemInfo.get("user_num"));
        String profile = (String) itemInfo.get("profile");
        if (!StringUtils.isEmpty(profile)) {
            ImageLoader.loadAvatar((ImageView) viewHelper.getView(R.id.iv_photo), profile);
        }
        if (!StringUtils.isEmpty((String) itemInfo.get("nickname"))) {
            ((EntryView) viewHelper.getView(R.id.ev_nick_name)).setEditText((String) itemInfo.get("nickname"));
        }
        if (!StringUtils.isEmpty((String) itemInfo.get("tel"))) {
            ((EntryView) viewHelper.getView(R.id.ev_password)).setEditText((String) itemInfo.get("tel"));
        }

        // The casts here and below expect Integer values for open_push, finger, password and card;
        // a missing key fails on unboxing.
        openPush = (int) itemInfo.get("open_push");
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setSwitchIsOpen(openPush == 1 ? true : false);
        if (!StringUtils.isEmpty((String) itemInfo.get("finger_name"))) {
            viewHelper.setText(R.id.et_input_finger_name, (String) itemInfo.get("finger_name"));
        }

        // A value of 1 reveals the matching credential views; any other value leaves the layout
        // default.
        if (1 == (Integer) itemInfo.get("finger")) {
            viewHelper.setVisible(R.id.ll_finger, true);
            viewHelper.setVisible(R.id.cb_finger, true);
        }
        if (1 == (Integer) itemInfo.get("password")) {
            viewHelper.setVisible(R.id.cb_password, true);
        }
        if (1 == (Integer) itemInfo.get("card")) {
            viewHelper.setVisible(R.id.cb_card, true);
        }


    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_family_member;
    }

    @Override
    public void initView() {
        // A nonzero ACTION_TYPE hides the phone, notification and divider rows, shows the list,
        // and changes the title.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        navBar = viewHelper.getView(R.id.navBar);
        // Back icon on the left, save text on the right.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.family_info));
        navBar.setOnNavBarClick(action -> handleNavBarClick(action));
        photoView = viewHelper.getView(R.id.iv_photo);
        viewHelper.setClickListener(R.id.camera_setting, this);

        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setListener(this);
        if (actionType != 0) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add_family_info));
            viewHelper.setVisible(R.id.tv_style_name, false);
            viewHelper.setVisible(R.id.ev_password, false);
            viewHelper.setVisible(R.id.ev_msg_notify, false);
            viewHelper.setVisible(R.id.v_line, false);
            viewHelper.setVisible(R.id.recycle_view, true);

        }
    }

    /**
     * Back also returns RESULT_OK, so the caller treats it like a save.
     */
    private void handleNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            String nickName = ((EntryView) viewHelper.getView(R.id.ev_nick_name)).getEditText();
            String tel = ((EntryView) viewHelper.getView(R.id.ev_password)).getEditText();
            ((EntryView) viewHelper.getView(R.id.ev_password)).setInputType(InputType.TYPE_CLASS_NUMBER);
            String finger_name = viewHelper.getText(R.id.et_input_finger_name).toString().trim();
            // Saving requires the member map for its "id"; resultMessage is null unless an avatar
            // upload succeeded.
            if (itemInfo != null) {
                saveMemberInfo((int) itemInfo.get("id"), nickName, tel, resultMessage, finger_name, openPush);
            }
        }
    }


}
