/*
 * Records a video from the camera preview, lets the user confirm or discard it, then uploads the
 * file to cloud storage and returns its address to the caller. The camera permission request in
 * initListener either enables the preview at once or opens it from the permission result. The
 * record listener starts and stops recording; a stopped recording with an output file switches the
 * screen into a review state held by isRecording, where back discards the clip and the camera
 * button uploads it. Upload results arrive through a callback and are handled on the UI thread.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CircleProgressView;
import com.welnetra.common.widget.SmartVideoView;

import java.io.File;

import app.frame.core.ResultCodes;
import app.frame.core.util.Logger;
import app.frame.core.util.ToastUtils;
import app.device.api.CloudUploader;
import app.device.api.DeviceBindChecker;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;

/**
 * description: 录制并上传视频
 */
public class CameraActivity extends BaseActivity implements CircleProgressView.RecordListener {


    public DeviceModel device;
    public CircleProgressView circleProgress;
    public SmartVideoView videoView;
    /**
     * True while a finished recording waits for confirmation, not while the recorder is running.
     */
    public boolean isRecording;
    /**
     * Address returned by a successful upload.
     */
    public String filePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    public void initView() {
        device = DeviceBindChecker.getInstance().getDeviceInfo();
        videoView = viewFinder.getView(R.id.video_view);
        circleProgress = viewFinder.getView(R.id.circle_view);
        circleProgress.setOnLongClickListener(this);
        circleProgress.setOnClickListener(this::onClick);
        viewFinder.setClickListener(R.id.iv_back, this);
        viewFinder.setClickListener(R.id.iv_camera, this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            // In the review state back discards the clip: it restores the record button and the
            // normal icons and reopens the preview instead of leaving.
            if (isRecording) {
                viewFinder.setVisible(R.id.circle_view, true);
                viewFinder.setImageRes(R.id.iv_back, R.drawable.vid_btn_back_h);
                viewFinder.setImageRes(R.id.iv_camera, R.drawable.vid_btn_change_h);
                videoView.openPreview();
                isRecording = false;
            } else {
                finish();
            }
        } else if (viewId == R.id.iv_camera) {
            // In the review state this is the confirm button; otherwise it switches between front
            // and back camera, releasing the current camera before the preview reopens.
            if (isRecording) {
                String fileName = videoView.getFileName();
                File outputFile = videoView.getOutputFile();
                uploadVideo(fileName, outputFile.getPath());
                isRecording = false;
            } else {

                videoView.isFront(!videoView.isFront());
                videoView.releaseCamera();
                videoView.openPreview();
            }
        }
    }


    @Override
    public void initData() {
        super.initData();
        setStatusBarColor(R.color.black);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches requestPermission(1, CAMERA) in initListener. The preview opens
        // once the permission is granted.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            videoView.openPreview();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorder and camera are released whenever the screen leaves the foreground.
        videoView.releaseMediaRecorder();
        videoView.releaseCamera();
    }

    @Override
    public void initListener() {

        // When the permission is already held, preview is enabled here; otherwise the grant
        // handled in onRequestPermissionsResult opens it.
        if (requestPermission(1, Manifest.permission.CAMERA)) {

            videoView.setCanPreview(true);

        }
    }


    @Override
    public void onRecordStart() {

        videoView.startRecording();

    }

    @Override
    public void onRecordStop() {

        videoView.stopRecording();
        // A recording that failed to start leaves no file, so there is nothing to confirm.
        if (videoView.getOutputFile() == null) return;
        // Enters the review state: hides the record button and turns back and camera into delete
        // and confirm.
        isRecording = true;
        viewFinder.setVisible(R.id.circle_view, false);
        viewFinder.setImageRes(R.id.iv_back, R.drawable.vid_btn_del_h);
        viewFinder.setImageRes(R.id.iv_camera, R.drawable.vid_btn_ok_n);

    }

    @Override
    public void onRecordProgress(int progress) {

    }

    //设备上传视频
    public final void uploadVideo(String name, String path) {

        showLoading();

        // The remote path is the fixed folder plus the file name from the video view, so a name
        // such as clip.mp4 gives Device/videos/clip.mp4.
        String remotePath = "Device/videos/" + name;
        CloudUploader.getInstance().uploadFile(remotePath, path, status -> postUploadResult(status));
    }

    private void postUploadResult(ResultCodes.ResultStatus status) {
        // The uploader's callback thread is not relied on; the UI work is posted to the main
        // thread.
        runOnUiThread(() -> handleUploadResult(status));
    }

    /**
     * Only SUCCESS and FAIL act beyond hiding the loading view; on success the status message is
     * taken as the uploaded file's address.
     */
    private void handleUploadResult(ResultCodes.ResultStatus status) {
        dismissLoading();
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            filePath = status.getMessage();
            if (!StringUtils.isEmpty(filePath) && filePath.startsWith("https")) {
                // replaceFirst rewrites only the leading scheme, so an address starting with https
                // comes back starting with http, and other addresses pass unchanged.
                filePath = filePath.replaceFirst("https", "http");
            }
            Intent intent = new Intent();
            intent.putExtra("intent_string", filePath);
            // The caller gets the address under intent_string and the recorded length from the
            // progress view under recoding_time.
            intent.putExtra("recoding_time", circleProgress.getTime());
            setResult(RESULT_OK, intent);
            finish();

        } else if (status == ResultCodes.ResultStatus.FAIL) {
            // On failure the screen stays open, and isRecording was already cleared when the
            // upload started.
            Logger.error("上传失败 ：" + status);
            ToastUtils.show(R.string.save_fail);
        }

    }
}
