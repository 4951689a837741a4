/*
 * Collects three identity-document photos (front, back, and one held by the user), uploads each to
 * cloud storage, and then submits the resulting URLs with the name, ID number and phone read from
 * the launching intent. Tapping a photo slot records its type in photoType and opens a bottom
 * sheet. The camera path writes to a FileProvider URI and compresses the shot before upload. The
 * gallery path crops the picked image into photoFile and uploads that file. Both paths need
 * initPhotoDir to run first, so that photoPath, photoFile and photoUri point at a fresh file named
 * after the current photoType. Upload results come back through onUploadResult, which fills the
 * matching URL field and swaps the placeholder for the loaded image; submission is allowed only
 * once all three URLs are set.
 */
package com.selvomex.live.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.util.AvatarHelper;
import app.device.util.DensityUtil;
import app.device.util.DialogHelper;
import app.device.util.FileUtil;
import app.device.util.ImageLoader;
import app.frame.core.net.ApiResponse;
import app.frame.core.ResultCodes.ResultStatus;
import app.frame.core.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadPaperworkActivity extends BaseActivity {
    public LinearLayout frontLayout;
    public ImageView frontImage;
    public ImageView reverseImage;
    /**
     * Content URI from FileProvider for the current photo file; it is handed to the camera as its
     * output target.
     */
    public Uri photoUri;
    /**
     * Same file as photoPath; the crop step writes its output here through a file URI.
     */
    public File photoFile;

    /**
     * Holds the most recently shown picker sheet; each showPhotoDialog call replaces it, and
     * onClick dismisses it only while it is still showing.
     */
    public Dialog dialog;
    /**
     * Request code for the camera permission; onRequestPermissionsResult matches against it.
     */
    public int cameraRequestCode = 1;
    /**
     * Decides where a successful submission navigates: the home page when true, the live room
     * otherwise.
     */
    public Boolean isHome;

    public CommonNavBar navBar;

    /**
     * Also used as the remote object name, so uploadImage depends on makePhotoFile having run for
     * the current photo.
     */
    public String fileName;

    /**
     * One of "front_photo_", "back_photo_" or "hold_photo_". It is set on each slot tap, used as
     * the file-name prefix, and used to route the upload result.
     */
    public String photoType;

    public String realName;
    public String identityCard;
    public String phone;
    /**
     * Remote URLs of the uploaded photos; each stays null until its upload succeeds, and the
     * submit button checks all three.
     */
    public String frontPhotoUrl;
    public String backPhotoUrl;
    public String holdPhotoUrl;

    public ImageView selfieImage;


    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_paperwork;
    }

    @Override
    public void readIntentExtras() {
        // A missing string extra leaves its field null; IS_HOME defaults to false, so isHome is
        // non-null once this has run.
        realName = getIntent().getStringExtra("REAL_NAME");
        identityCard = getIntent().getStringExtra("IDENTITY_CARD");
        phone = getIntent().getStringExtra("PHONE");
        isHome = getIntent().getBooleanExtra("IS_HOME", false);
    }

    @Override
    public void initViews() {
        initNavBar();
        frontLayout = viewFinder.getView(R.id.ll_photo_front);
        frontImage = viewFinder.getView(R.id.iv_photo_front);
        reverseImage = viewFinder.getView(R.id.iv_reverse_photo);
        selfieImage = viewFinder.getView(R.id.iv_selfie_photo);

        // Both the placeholder layout and the image view of each slot take clicks, so a slot can
        // be picked again after its photo is shown and the layout is hidden.
        viewFinder.setOnClickListener(R.id.ll_photo_front, this);
        viewFinder.setOnClickListener(R.id.ll_Reverse_photo, this);
        viewFinder.setOnClickListener(R.id.ll_selfie_photo, this);
        viewFinder.setOnClickListener(R.id.iv_photo_front, this);
        viewFinder.setOnClickListener(R.id.iv_reverse_photo, this);
        viewFinder.setOnClickListener(R.id.iv_selfie_photo, this);
        viewFinder.setOnClickListener(R.id.start_live, this);

    }

    public final void initNavBar() {
        navBar = viewFinder.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.upload_document));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    /**
     * True only while CAMERA is currently granted; it is checked both before and after the
     * permission request.
     */
    public boolean hasCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_photo_front || id == R.id.iv_photo_front) {
            // The type is fixed before the sheet opens because makePhotoFile and uploadImage read
            // it later.
            photoType = "front_photo_";
            showPhotoDialog();
        } else if (id == R.id.ll_Reverse_photo || id == R.id.iv_reverse_photo) {
            photoType = "back_photo_";
            showPhotoDialog();
        } else if (id == R.id.ll_selfie_photo || id == R.id.iv_selfie_photo) {
            photoType = "hold_photo_";
            showPhotoDialog();
        } else if (id == R.id.choosePhoto) {
            // The output file must exist before picking, since the crop started from
            // onActivityResult writes into photoFile.
            initPhotoDir();
            pickFromGallery();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.takePhoto) {
            // Runtime permission applies above API 22. requestPermissions is asynchronous, so on a
            // first request the check below fails and the camera is launched from
            // onRequestPermissionsResult instead.
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) && !hasCameraPermission()) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            }
            if (hasCameraPermission()) {
                initPhotoDir();
                startCamera(photoUri);
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.btn_cancel) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if (id == R.id.start_live) {
            // Checks run in the order front, back, hold; the first missing URL shows its tip and
            // nothing is submitted.
            if (TextUtils.isEmpty(frontPhotoUrl)) {
                showToast(getString(R.string.front_idCard_tips));
                return;
            } else if (TextUtils.isEmpty(backPhotoUrl)) {
                showToast(getString(R.string.back_idCard_tips));
                return;
            } else if (TextUtils.isEmpty(holdPhotoUrl)) {
                showToast(getString(R.string.hold_idCard_tips));
                return;
            }
            submitVerification(phone, realName, identityCard, frontPhotoUrl, backPhotoUrl, holdPhotoUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2049: // 拍照返回
                // A cancelled capture uploads nothing.
                if (RESULT_OK == resultCode) {
                    // The camera output lands at photoPath; it is compressed first, and the
                    // compressed file's path is what gets uploaded.
                    String filePath = AvatarHelper.compressAvatar(this, photoPath);
                    uploadImage(filePath);
                }
                break;
            case 2050: // 相册选图返回
                // Only a returned, non-null image URI starts cropping; the crop result goes into
                // photoFile, which the gallery branch of onClick created through initPhotoDir.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        cropImage(uri, Uri.fromFile(photoFile));

                    }
                }
                break;
            case 2051: // 裁剪返回
                if (RESULT_OK == resultCode) {
                    // The crop wrote to photoFile, which is photoPath, so that file is uploaded as
                    // is, without the compression the camera path applies.
                    uploadImage(photoPath);
                }
                break;
        }
    }

    /**
     * Directory for the photo files; it stays empty until initPhotoDir runs.
     */
    public String photoDir = "";

    /**
     * Must run after photoType is set and before any camera or crop intent, since it regenerates
     * every path the result handlers read.
     */
    public void initPhotoDir() {
        photoDir = FileUtil.getDirPath("avatar");
        makePhotoFile();
    }

    public void makePhotoFile() {
        // The name is the type, a 14-digit yyyyMMddHHmmss stamp and ".jpg", for example
        // "front_photo_<stamp>.jpg". Two picks of the same type within one second therefore reuse
        // the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String date = formatter.format(new Date());
        fileName = photoType + date + ".jpg";
        photoPath = photoDir + "/" + fileName;
        photoFile = new File(photoPath);
        // The authority must match a FileProvider declared under that name, or getUriForFile
        // throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoDir, fileName));
    }

    /**
     * 上传图片
     */
    public final void uploadImage(String filePath) {
        // A null or empty path stops here with a toast and no upload.
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.show("\u56fe\u7247\u8def\u5f84\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        // The type is copied now because the callback may arrive after the user taps another slot
        // and changes photoType; the result must still land in the slot that was uploaded.
        final String uploadType = photoType;
        // The remote key is "User/IDCard/" plus the current fileName, for example
        // "User/IDCard/front_photo_<stamp>.jpg".
        CloudUploader.getInstance().uploadFile("User/IDCard/" + fileName, filePath, status -> onUploadResult(status, uploadType));
    }

    /**
     * Local path of the file that the active camera or crop intent writes to; makePhotoFile sets
     * it and onActivityResult reads it.
     */
    public String photoPath;

    private void onUploadResult(ResultStatus status, String type) {
        // The slot update is posted with runOnUiThread; statuses other than SUCCESS and FAIL are
        // ignored.
        if (status == ResultStatus.SUCCESS) {
            runOnUiThread(() -> showUploadedImage(status, type));
        } else if (status == ResultStatus.FAIL) {

            ToastUtils.show(getResources().getString(R.string.screen_fail));
        }
    }

    /**
     * 在图片界面显示上传的图片
     */
    private void showUploadedImage(ResultStatus status, String type) {
        // The status message carries the uploaded URL. The slot is chosen by the photo type
        // recorded when the upload started.
        if ("front_photo_".equals(type)) {
            frontPhotoUrl = status.getMessage();
            viewFinder.setVisible(R.id.ll_photo_front, false);
            viewFinder.setVisible(R.id.iv_photo_front, true);
            ImageLoader.loadPlain(frontImage, frontPhotoUrl);
        } else if ("back_photo_".equals(type)) {
            backPhotoUrl = status.getMessage();
            viewFinder.setVisible(R.id.ll_Reverse_photo, false);
            viewFinder.setVisible(R.id.iv_reverse_photo, true);
            ImageLoader.loadPlain(reverseImage, backPhotoUrl);
        } else if ("hold_photo_".equals(type)) {
            holdPhotoUrl = status.getMessage();
            viewFinder.setVisible(R.id.ll_selfie_photo, false);
            viewFinder.setVisible(R.id.iv_selfie_photo, true);
            ImageLoader.loadPlain(selfieImage, holdPhotoUrl);
        }
    }


    private void onNavBarClick(CommonNavBar.NavAction navBarItem) {
        // Only the first left nav action closes the screen.
        if (navBarItem == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * 获取拍照权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // An empty grantResults array, as on an interrupted request, counts as a denial. On a
            // grant, a fresh output file is made for the photoType that was active when the
            // request was sent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initPhotoDir();
                startCamera(photoUri);
            } else {
                Toast.makeText(this, "\u62cd\u7167\u6743\u9650\u88ab\u62d2\u7edd\u4e86", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void pickFromGallery() {
        Intent picKIntent = new Intent(Intent.ACTION_PICK, null);
        // Picks from external image storage; the result arrives under code 2050.
        picKIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picKIntent, 2050);
    }

    //弹出拍照/选择图片对话框
    public final void showPhotoDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.select_picture_dialog, null);
        dialog.setContentView(v);
        // The sheet is the screen width less 16dp and sits 8dp above the bottom. For example, if
        // 16dp converts to 48px, a 1080px-wide screen gives a sheet 1032px wide.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        lp.width = mScreenWidth - DensityUtil.dp2px(this, 16f);
        lp.bottomMargin = DensityUtil.dp2px(this, 8f);//底部的margin
        v.setLayoutParams(lp);
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        // Bottom gravity, together with cancel on outside touch, makes the dialog behave as an
        // action sheet.
        w.setGravity(Gravity.BOTTOM);
        w.setWindowAnimations(R.style.BottomDialog_Animation);//修改动画
        dialog.show();
    }

    public final void startCamera(Uri uri) {
        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI instead of returning it in the result, and
        // reports back under code 2049.
        openCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(openCamera, 2049);
    }

    public void cropImage(Uri uri, Uri outUri) {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(uri, "image/*");
        i.putExtra("crop", true);

        // A 3:2 aspect with a 300x200 output keeps the same ratio. With return-data false, the
        // result is expected in outUri, which onActivityResult then uploads from photoPath.
        i.putExtra("aspectX", 3);
        i.putExtra("aspectY", 2);
        i.putExtra("outputX", 300);
        i.putExtra("outputY", 200);
        i.putExtra("return-data", false);
        i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        i.putExtra(MediaStore.EXTRA_OUTPUT, outUri); // 把截取的图片保存到指定的文件
        startActivityForResult(i, 2051);
    }

    public final void submitVerification(String mobile, String realName, String identityCard, String idFront, String idBack, String handheld) {
        // The loading dialog shown here is dismissed in onSubmitResult on every outcome.
        DialogHelper.getInstance().showLoading(this);
        ApiClient2.getInstance().submitIdCard("UploadPaperworkActivity", mobile, realName, identityCard, idFront, idBack, handheld, this::onSubmitResponse);
    }

    private void onSubmitResponse(ApiResponse response) {
        // checkResult turns the raw response into a ResultStatus for onSubmitResult.
        ApiClient2.getInstance().checkResult(response, this::onSubmitResult);
    }

    private void onSubmitResult(ResultStatus status) {
        DialogHelper.getInstance().dismissLoading();
        // On success, the next screen starts before finish so this one leaves the back stack. On
        // failure, the screen stays open with the status message shown, so the user can submit
        // again.
        if (status == ResultStatus.SUCCESS) {
            if (isHome) {
                startActivity(new Intent(this, HomepageActivity.class)); //跳转到首页
            } else {
                Intent intent = new Intent(this, LiveBroadcastActivity.class);
                startActivity(intent); //跳转直播间
            }
            showToast("\u63d0\u4ea4\u6210\u529f,\u6b63\u5728\u5ba1\u6838\u4e2d");
            finish();
        } else {
            showToast(status.getMessage());
        }
    }
}
