/*
 * Builds a live stream from a cover photo, a title and a chosen feeder device, then opens the live
 * room. The cover comes from the gallery or the camera, is cropped to a square into a timestamped
 * file, shown, and uploaded, and the upload result supplies coverUrl. The device comes back from
 * SelectorCameraActivity under request code 10001. Request codes chain the photo steps: 0x801
 * camera capture and 0x802 gallery pick both lead to a crop under 0x803, whose output file must be
 * fixed beforehand by prepareImageDir. Start live checks cover, title and device, calls the start
 * API and, on success, passes the returned fields to LiveRoomActivity.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dzs.projectframe.base.ProjectContext;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.PetFeedPlanActivity;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StartLiveActivity extends BaseActivity {
    public static final String TAG = StartLiveActivity.class.getName();
    public EditText titleEdit;
    public String title;
    public EntryView feedEntry;
    public String deviceId;
    public ImageView photoView;
    public Dialog pickDialog;
    public Uri cameraUri;
    /**
     * cropFile, cropPath, cropFileName and cameraUri are all set together by generateFileNames and
     * stay null until prepareImageDir has run once.
     */
    public File cropFile;
    public String coverUrl;
    public String cropPath;
    public String photoDir = "";
    public String cropFileName;
    /**
     * Must match the code checked in onRequestPermissionsResult, which is where the camera opens
     * after the user grants access.
     */
    public int permissionRequestCode = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_start_live;
    }

    /**
     * The upload status message carries the uploaded file's URL on success, which is why coverUrl
     * is taken from getMessage(). On FAIL only a toast is shown; any other status is ignored, and
     * in both cases coverUrl keeps its previous value, so start live stays blocked until an upload
     * succeeds.
     */
    private void onCoverUploaded(ResultCodes.ResultStatus result) {
        if (result == ResultCodes.ResultStatus.SUCCESS) {
            // Asks the media scanner to index the cropped file so it shows up in the device's
            // gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(cropPath))));
            coverUrl  = result.getMessage();
        } else if (result == ResultCodes.ResultStatus.FAIL) {
            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    public final void uploadCover() {
        // Nothing to upload before a photo has been prepared; cropPath is only set by
        // generateFileNames.
        if (TextUtils.isEmpty(cropPath)) return;
        // The remote name reuses the local crop file name, so each upload goes to a new
        // timestamped path.
        String storagePath = "User/headers/" + cropFileName;
        CloudUploader.getInstance().uploadFile(storagePath, cropPath, result -> onCoverUploaded(result));
    }
    /**
     * 获取图片存储目录并生成文件名
     */
    public void prepareImageDir() {
        // Must run before the camera or gallery is opened, because the crop step under 0x801 and
        // 0x802 writes to the cropFile created here.
        photoDir = FileUtil.getDirPath("avatar");
        generateFileNames();
    }
    //生成文件名和URI
    public void generateFileNames() {
        // Both names share one timestamp with second resolution, so the original and cropped files
        // pair up; two calls within the same second produce the same names and the new files
        // replace the old ones.
        SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String nowStr = sdfd.format(new Date());
        String imageUriFileName = "pic_origin_" + nowStr + ".jpg";
        cropFileName = "pic_after_crop_" + nowStr + ".jpg";
        // cropPath is joined by plain concatenation, so it names a file inside photoDir only when
        // photoDir ends with a separator, while the camera file below is built with File(dir,
        // name).
        cropPath = photoDir + cropFileName;
        cropFile = new File(cropPath);
        // The camera app receives a content Uri from this app's FileProvider, using the authority
        // packageName + ".fileprovider", and writes the full-size original there.
        cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoDir, imageUriFileName));
    }
    public boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * 调用系统图库
     */
    public final void pickFromGallery(){
        // 设置数据类型
        Intent mpickPhotoIntent=new Intent(Intent.ACTION_PICK,null);
        mpickPhotoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        // The result arrives in onActivityResult under 0x802 with the picked image's Uri in data.
        startActivityForResult(mpickPhotoIntent, 0x802);
    }
    /**
     * 显示图片选择Dialog
     */
    public final void showPhotoDialog(){
        pickDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        pickDialog.setContentView(dialogView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
        // The sheet spans the screen width minus 16dp, sits 8dp above the bottom edge and is
        // anchored to the bottom of the window below.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16.0f);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 8.0f);
        dialogView.setLayoutParams(layoutParams);
        pickDialog.setCanceledOnTouchOutside(true);
        pickDialog.getWindow().setGravity(Gravity.BOTTOM);
        pickDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        pickDialog.show();
    }
    /**
     * 显示喂食互动说明
     */
    public final void showFeedingDialog() {
        // An information-only dialog: the first button text is empty and the callback ignores the
        // result.
        DialogHelper.getInstance().showDialog(this,
                getResources().getString(R.string.feeding_interaction),
                getResources().getString(R.string.feed_text),
                "",getResources().getString(R.string.i_know),
                false, result -> {});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch does not check resultCode; it relies on data being null when the selector
        // closes without a result, for example through its back icon.
        if (requestCode == 10001) {
            // 选择喂食机返回
            if (data != null) {
                deviceId = data.getStringExtra("DEVICE_ID");
                String deviceName = data.getStringExtra("DEVICE_NAME");
                feedEntry.setRightText(deviceName);
                // The feed entry and its description only appear after a device has been chosen,
                // since PetFeedPlanActivity needs deviceId.
                viewHelper.setVisible(R.id.ev_feed, true);
                viewHelper.setVisible(R.id.rl_feed_text, true);
            }
        } else {
            switch (requestCode) {
                case 0x801:
                    if (RESULT_OK == resultCode) {
                        // The camera has written the original to cameraUri; it is cropped into
                        // cropFile, and a cancelled capture skips the crop.
                        cropImage(cameraUri, Uri.fromFile(cropFile));
                    }
                    break;
                case 0x802:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            cropImage(uri, Uri.fromFile(cropFile));
                        }
                    }
                    break;
                case 0x803:
                    // resultCode is not checked here; if the crop wrote nothing, decodeFile
                    // returns null and the cover stays unchanged.
                    Bitmap bitmap = BitmapFactory.decodeFile(cropPath);
                    if (bitmap != null) {
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // The cropped image is re-encoded to bytes only for display; PNG is
                        // lossless, so the quality value 100 has no effect. The upload below reads
                        // the file at cropPath, not these bytes.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
                        byte[] bytes = bout.toByteArray();
                        viewHelper.setVisible(R.id.ll_add_photo,false);
                        viewHelper.setVisible(R.id.iv_photo,true);
                        ImageLoader.loadBytes(photoView, bytes);
                        uploadCover();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_add_photo) {
            showPhotoDialog();
        } else if (id == R.id.iv_photo) {
            showPhotoDialog();
        } else if (id == R.id.choosePhoto) {
            prepareImageDir();
            pickFromGallery();
            // pickDialog must already exist here, so these choices are only valid after
            // showPhotoDialog has shown the sheet.
            pickDialog.dismiss();
        } else if (id == R.id.takePhoto) {
            // Runtime permission requests only apply above API 22; on API 22 and below no request
            // is made.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!hasCameraPermission()) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            permissionRequestCode);
                }
            }
            // requestPermissions is asynchronous, so right after a request this check is still
            // false and the camera is opened later from onRequestPermissionsResult instead; when
            // permission was already granted it opens here.
            if (hasCameraPermission()) {
                prepareImageDir();
                openCamera(cameraUri);
            }
            pickDialog.dismiss();
        } else if (id == R.id.btn_cancel) {
            pickDialog.dismiss();
        } else if (id == R.id.iv_delete) {
            finish();
        } else if (id == R.id.ev_add_camera) {
            startActivityForResult(new Intent(this, SelectorCameraActivity.class), 10001);
        } else if (id == R.id.start_live) {
            // The checks run in a fixed order, cover, then title, then device, and stop at the
            // first missing value with a toast.
            title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(coverUrl)) {
                showToast("请先添加封面图片");
                return;
            }else if (TextUtils.isEmpty(title)) {
                showToast("请先添加标题");
                return;
            }else if (TextUtils.isEmpty(deviceId)) {
                showToast("请先选择喂食机");
                return;
            }
            createLive(title);
        } else if (id == R.id.tv_live_protocol) {
            startActivity(new Intent(this, BrowserActivity.class)
                    .putExtra("intent_string", ApiClient2.getInstance().liveProtocolUrl));
        } else if (id == R.id.ev_feed) {
            Intent intent = new Intent(StartLiveActivity.this, PetFeedPlanActivity.class);
            // The selected device id is passed under "intent_bean", and IS_INTERACTIVE is set to
            // true.
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("IS_INTERACTIVE",true);
            startActivity(intent);
        } else if (id == R.id.tv_Details) {
            showFeedingDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // On grant the file names are regenerated and the camera opens, repeating the step the
            // click handler skipped; on denial only a toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareImageDir();
                openCamera(cameraUri);
            } else {
                Toast.makeText(this, "拍照权限被拒绝了", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field after
     * prepareImageDir has set it.
     */
    public final void openCamera(Uri cameraUri) {
        Intent mpickPhotoIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mpickPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(mpickPhotoIntent, 0x801);
    }
    public void cropImage(Uri imageUri, Uri outPutUri) {//裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        // Lets the crop activity read the input, which can be a FileProvider content Uri from the
        // camera step.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", true);
        //宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //宽高的像素
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 0x803);
    }
    public final void createLive(String title) {
        // The progress dialog shown here is dismissed in onStartLiveResult for every result
        // status.
        DialogHelper.getInstance().showProgress(this);
        ApiClient2.getInstance().startLive(TAG, coverUrl, title, deviceId,
                response -> requestStartLive(response));
    }
    private void onStartLiveResult(ApiResponse response, ResultCodes.ResultStatus result) {
        DialogHelper.getInstance().dismissProgress();
        switch (result) {
            case FAIL:
                showToast(result.getMessage());
                break;
            case SUCCESS:
                // This screen is finished before the live room opens, so back from the live room
                // does not return here. Each room field is copied from the start response, except
                // user_id, which is read from shared preferences.
                finish();
                startActivity(new Intent(StartLiveActivity.this, LiveRoomActivity.class)
                        .putExtra("host", MapUtils.getString(response.getResultMap(), "host"))
                        .putExtra("device_id", MapUtils.getString(response.getResultMap(), "device_id"))
                        .putExtra("chat_group_id", MapUtils.getString(response.getResultMap(), "chat_group_id"))
                        .putExtra("nickname", MapUtils.getString(response.getResultMap(), "nickname"))
                        .putExtra("profile", MapUtils.getString(response.getResultMap(), "profile"))
                        .putExtra("live_id", MapUtils.getString(response.getResultMap(), "live_id"))
                        .putExtra("play", MapUtils.getString(response.getResultMap(), "play"))
                        .putExtra("image", MapUtils.getString(response.getResultMap(), "image"))
                        .putExtra("title", MapUtils.getString(response.getResultMap(), "title"))
                        .putExtra("focus", MapUtils.getString(response.getResultMap(), "focus"))
                        .putExtra("focus_num", MapUtils.getString(response.getResultMap(), "focus_num"))
                        .putExtra("user_id", ProjectContext.sharedPreferences.getString("user_id"))
                        .putExtra("feeds", MapUtils.getString(response.getResultMap(), "feeds"))
                );
                break;
            default:
                break;
        }
    }
    private void requestStartLive(ApiResponse response) {
        // handleResponse maps the raw response to a status; the response itself is kept so the
        // SUCCESS branch can read its result map.
        ApiClient2.getInstance().handleResponse(response, result -> onStartLiveResult(response, result));
    }

    @Override
    public void initView() {
        // 使用空的 VmPolicy,允许把 file:// Uri 交给相机和裁剪
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // The listeners for the sheet buttons (choosePhoto, takePhoto, btn_cancel) are not
        // registered here, even though onClick handles those ids.
        viewHelper.setOnClickListener(R.id.ll_add_photo, this);
        viewHelper.setOnClickListener(R.id.iv_delete, this);
        viewHelper.setOnClickListener(R.id.ev_add_camera, this);
        viewHelper.setOnClickListener(R.id.ev_feed, this);
        viewHelper.setOnClickListener(R.id.start_live, this);
        viewHelper.setOnClickListener(R.id.iv_photo, this);
        viewHelper.setOnClickListener(R.id.tv_Details, this);
        photoView = viewHelper.getView(R.id.iv_photo);
        titleEdit = viewHelper.getView(R.id.et_title);
        // feedEntry is the add-camera row whose right text shows the chosen device name after the
        // selector returns.
        feedEntry = viewHelper.getView(R.id.ev_add_camera);
        viewHelper.setOnClickListener(R.id.tv_live_protocol, this);
    }

    @Override
    public void initData() {

    }
}
