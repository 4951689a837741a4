/*
 * Records a short voice clip for a feeding plan, uploads it, and saves it either as a new plan or
 * as an edit of an existing one. Tapping the animated view starts or stops PM3RecordingService,
 * which reports back through onTaskResult with the local file path, a cache key and the length.
 * Saving checks the name and the timer text, uploads the local file when no remote URL is held,
 * then sends the add or edit request and closes with RESULT_OK on success. A MediaPlayer is built
 * for each audition from the current path and released by stopPlayback, which onDestroy also calls
 * after stopping any recording still running.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dzs.projectframe.widget.image.GifView;
import com.welnetra.common.R;
import com.welnetra.common.bean.RecordingItem;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AddPetFeedVoiceActivity extends BaseActivity {

    public CommonNavBar navBar;
    public GifView gifView;
    /**
     * Local path of the last finished recording, as reported by the recording service; it is the
     * file that uploadVoice sends.
     */
    public String voiceUrl = "";
    public MediaPlayer mediaPlayer;
    public boolean isPlaying = false;
    /**
     * Remote URL saved with the plan; it comes from the edited plan or from the upload result, and
     * a new recording clears it.
     */
    public String audioUrl = "";
    /**
     * True while not recording, including at start; toggleRecording flips it, so a tap on the
     * animated view starts recording when it is true and stops it otherwise.
     */
    public boolean isPaused = true;
    public File recordFile;
    public String recordTime, feedTime, feedDuration;
    public DeviceBean deviceBean;
    public RecordingItem recordingItem;
    /**
     * When non-null the screen edits an existing plan and reads its "url", "name", "time" and "id"
     * entries; when null it adds a new plan.
     */
    public Map<String, Object> editData;
    /**
     * Key sent back with a recording and used as the last part of the upload path
     * "Device/voices/<key>".
     */
    public String cacheKey;
    public Chronometer recordTimer;

    /**
     * Created while the activity is built, so anything posted to it runs on that thread.
     */
    public Handler handler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_pet_feed_voice;
    }

    @Override
    public void initIntentData() {
        super.initIntentData();
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("intent_bean");
        // Null when the screen is opened to add a plan, which is how every later step tells adding
        // from editing.
        editData = (Map<String, Object>) getIntent().getSerializableExtra("EDIT_VOICE");
    }

    @Override
    public void initData() {

        // Always created here, so togglePlayback and onTaskResult can read and set its path
        // without a null check.
        recordingItem = new RecordingItem();
        if (editData != null) {
            audioUrl = (String) editData.get("url");
            // On API 26 and above, a stored "http://" URL is switched to "https://" before it is
            // kept for playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //兼容https处理
                if (!StringUtils.isEmpty(audioUrl) && audioUrl.startsWith("http://"))
                    audioUrl = "https://" + audioUrl.substring(7);
            }
            ((EntryView) viewFinder.getView(R.id.pet_feed_time)).setEditText(((String) editData.get("name")));
            // The edited plan's remote URL becomes the playback path, so it can be auditioned
            // without recording again.
            recordingItem.setFilePath(audioUrl);
            // recordTimer must already be bound by initViews; showing the stored length lets an
            // edit pass the "00:00" check in onNavBarClick without a new recording.
            recordTimer.setText((String) editData.get("time"));
        }
    }

    @Override
    public void initViews() {
        navBar = viewFinder.getView(R.id.navBar);
        // Only the title differs between adding and editing; the right-hand text is the save
        // action handled in onNavBarClick.
        if (editData == null)
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.add));
        else
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        navBar.setOnNavBarClick(action -> onNavBarClick(action));

        recordTimer = viewFinder.getView(R.id.record_audio_time);
        gifView = viewFinder.getView(R.id.gif_view);
        gifView.setPaused(true);
        viewFinder.setOnClickListener(R.id.gif_view, this);
        viewFinder.setOnClickListener(R.id.phone_audition, this);
        ((EntryView) viewFinder.getView(R.id.pet_feed_time)).setInputLength(8);
    }

    private void onNavBarClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        } else if (action == CommonNavBar.NavAction.RIGHT_TEXT) {
            // Name and timer text are kept in fields because the upload callback reads them later
            // to build the request.
            feedTime = ((EntryView) viewFinder.getView(R.id.pet_feed_time)).getEditText().trim();
            feedDuration = recordTimer.getText().toString().trim();
            if (TextUtils.isEmpty(feedTime)) {
                showToast(getString(R.string.input_title_name));
                return;
            }
            // "00:00" is what the timer shows before any recording or after a failed one, so it
            // means there is nothing to save.
            if (TextUtils.isEmpty(feedDuration) || "00:00".equals(feedDuration)) {
                showToast(getString(R.string.before_recoding));
                return;
            }
            // A new plan always uploads first; an edit uploads only when a new recording cleared
            // its URL, and otherwise resends the existing URL with the new name and length.
            if (editData == null || StringUtils.isEmpty(audioUrl)) {
                //上传录音文件
                uploadVoice();
            }else {
                updatePlan(feedTime,feedDuration);
            }

        }
    }

    /**
     * 上传录音文件
     */
    public final void uploadVoice() {
        showLoading();
        // Uploads the local file under the key returned with the recording. The loading shown here
        // is dismissed in the plan response handlers, or when the upload gives no URL.
        CloudUploader.getInstance().uploadFile("Device/voices/" + cacheKey, voiceUrl, (resultStatus) -> postUploadResult(resultStatus));
    }

    private void postUploadResult(ResultCodes.ResultStatus status) {
        // Handling moves to the UI thread because the result shows toasts and may close the
        // screen; runOnUiThread runs it at once if already there.
        runOnUiThread(() -> onUploadResult(status));
    }

    private void onUploadResult(ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            // On success the status message carries the uploaded file's URL.
            audioUrl = resultStatus.getMessage();
            if (!StringUtils.isEmpty(audioUrl) && audioUrl.startsWith("https"))
                audioUrl = audioUrl.replaceFirst("https", "http");
            if (!TextUtils.isEmpty(audioUrl)) {
                // The follow-up request is chosen by editData; both response handlers dismiss the
                // loading that uploadVoice showed.
                if (editData != null)
                    updatePlan(feedTime, feedDuration);
                else
                    saveNewPlan(feedTime, feedDuration);

            } else {
                dismissLoading();
            }
        } else if (resultStatus == ResultCodes.ResultStatus.FAIL) {
            dismissLoading();
            ToastUtils.showRes(R.string.save_fail);
        }
    }

    /**
     * 删除录音文件
     */
    public void deleteRecording(String filePath) {
        // The file is deleted only when the path names an existing regular file, but the player
        // and the paths below are cleared either way.
        recordFile = new File(filePath);
        if (recordFile.isFile() && recordFile.exists()) {
            recordFile.delete();
        }
        stopPlayback();
        if (recordingItem != null)
            recordingItem.setFilePath("");
        // With both paths empty, togglePlayback reports that there is no clip and the next save
        // uploads again.
        voiceUrl = "";
        audioUrl = "";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gif_view) {
            // Only the microphone permission is checked; when it is missing, storage and
            // microphone are both requested with code 1, and this tap does not start recording.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                toggleRecording(isPaused);
            }
        } else if (id == R.id.phone_audition) {
            // Passing false always goes through preparePlayer, so each audition rebuilds the
            // player from the current path.
            togglePlayback(false);
        }
    }

    @Override
    public void onTaskResult(ApiResponse response) {
        super.onTaskResult(response);
        if (response.getTaskId().equals("record_success")) {
            // Wall-clock time the recording finished, for example "14:05".
            recordTime = new SimpleDateFormat("HH:mm").format(new Date());

            Toast.makeText(this, getString(R.string.record_finish), Toast.LENGTH_SHORT).show();

            voiceUrl = response.getResultString();
            cacheKey = response.getCacheKey();
            // The length arrives in the response's save-date value and is narrowed to int for the
            // recording item.
            long duration = response.getSaveDate();
            recordingItem.setFilePath(voiceUrl);
            // A new clip replaces any remote URL from the edited plan, so the next save uploads
            // this file.
            audioUrl = null;
            recordingItem.setLength((int) duration);
            // If the screen still shows recording when the service reports success, the UI and
            // timer are switched back to stopped and a stop request is sent.
            if (!isPaused) {
                toggleRecording(false);
            }
        } else if (response.getTaskId().equals("record_fail")) {
            // Resetting the timer text makes the "00:00" check in onNavBarClick block saving the
            // failed clip.
            recordTimer.setText("00:00");
            //删除已录的文件
            String fileName = response.getResultString();
            if (!TextUtils.isEmpty(fileName))
                deleteRecording(fileName);
        }

    }

    public final void togglePlayback(boolean isPause) {
        // An empty path means nothing has been recorded or loaded, so there is nothing to play.
        if (StringUtils.isEmpty(recordingItem.getFilePath())) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        if (!isPause) {
            if (recordingItem.getFilePath() != null) {
                preparePlayer();
            } else {
                startPlayback();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * isPause receives the caller's isPaused value: true starts recording and false stops it.
     */
    public final void toggleRecording(boolean isPause) {
        // 通过Intent传递音频参数
        Intent intent = new Intent(AddPetFeedVoiceActivity.this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        //参数：设备类型
        bundle.putSerializable("DEVICE_TYPE", deviceBean.getDeviceType());
        intent.putExtras(bundle);
        //I9MAX定制录音最大时间10秒
        if (DeviceModel.isI9MAX(deviceBean.getDeviceType()))
            intent.putExtra("IS_MAX_TIME", 10000);
        if (isPause) {
            gifView.setPaused(false);
            isPaused = false;
            // Makes sure a "SoundRecorder" folder exists at the top of external storage before the
            // service starts; mkdir creates only that one level.
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/SoundRecorder");
            if (!file.exists()) {
                file.mkdir();
            }
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            recordTimer.setVisibility(View.VISIBLE);
            recordTimer.setBase(SystemClock.elapsedRealtime());//计时器清零
            recordTimer.start();
            startService(intent);
        } else {
            gifView.setPaused(true);
            viewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            isPaused = true;
            recordTimer.stop();
            // The stopped timer keeps showing the elapsed length, which onNavBarClick later reads
            // as the plan's duration.
            stopService(intent);
        }
    }

    public final void saveNewPlan(String name, String time) {
        // Sends the device's camera id, the name, the timer text and the uploaded URL in audioUrl.
        ApiClient2.getInstance().addFeedVoice("AddPetFeedPlanActivity", deviceBean.getCameraId(),
                name, time, audioUrl, (response) -> onAddPlanResponse(response));
    }

    private void onAddPlanResponse(ApiResponse response) {
        dismissLoading();
        // Loading is dismissed before the status is judged, so it closes on success and failure
        // alike.
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onAddResult(resultStatus));
    }

    private void onAddResult(ResultCodes.ResultStatus resultStatus) {
        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    public final void updatePlan(String name, String time) {
        // The plan id is cast from editData's "id" entry to Integer, so the edit extra must hold
        // it under that key as an Integer.
        ApiClient2.getInstance().editFeedVoice("AddPetFeedPlanActivity", (Integer) editData.get("id"), name,
                time, audioUrl, (response) -> onUpdatePlanResponse(response));
    }

    private void onUpdatePlanResponse(ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResponse(response, (resultStatus) -> onUpdateResult(resultStatus));
    }

    private void onUpdateResult(ResultCodes.ResultStatus resultStatus) {

        if (resultStatus == ResultCodes.ResultStatus.SUCCESS) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showToast(resultStatus.getMessage());
        }
    }

    public final void preparePlayer() {
        // Any earlier player is released first, so at most one player exists at a time.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingItem.getFilePath());
            // prepare is synchronous: it returns once the source is ready or throws, and an
            // IOException here is swallowed.
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    isPlaying = true;
                }
            });
        } catch (IOException ignored) {
        }

        // On completion the player is released and nulled, so the next audition builds a new one.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                isPlaying = false;
            }
        });
    }

    public final void startPlayback() {

        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }

    }

    public final void pausePlayback() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }

    }

    /**
     * The player is stopped if playing, then reset, released and nulled in that order.
     */
    public void stopPlayback() {

        // Make sure we remove handler callbacks when stopping playback
        handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // A recording still running is stopped before the player is released and the activity is
        // torn down.
        if (!isPaused) {
            toggleRecording(false);
        }
        stopPlayback();
        super.onDestroy();
    }

    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                long timeElapsedint = mediaPlayer.getCurrentPosition();
                // Splits the position into whole minutes and leftover seconds: 75,000 ms gives 1
                // minute and 75 − 60 = 15 seconds.
                long timeElapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(timeElapsedint);
                long timeElapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(timeElapsedint);
                long diff = timeElapsedSeconds - TimeUnit.MINUTES.toSeconds(timeElapsedMinutes);

            }
        }
    };
}
