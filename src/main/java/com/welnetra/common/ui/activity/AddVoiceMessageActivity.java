/*
 * Lets the user create or edit a scheduled voice message for one device: typed text, a recorded
 * audio clip or a recorded video. It has a time or date, an optional weekly repeat and, for some
 * device kinds, a chosen member. initParams reads the device and any existing message from the
 * intent. initView uses these to pick the layout, and initData fills in the fields, so they must
 * run in that order. Audio comes back from a recording service as an event, is uploaded, and its
 * URL is sent with the form through ApiClient2. playUrl, recordPath and the repeat fields are
 * shared across these steps, and the screen closes once the server reports success.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.welnetra.common.R;
import com.welnetra.common.bean.RecordingItem;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.CommonNavBar;

import app.device.api.ApiClient2;
import app.device.api.CloudUploader;
import app.device.api.DeviceBindChecker;
import app.device.api.TtsConfig;
import app.device.core.api.TtsFactory;
import app.device.core.api.TtsPlayer;
import app.dialog.TimePickerDialog;
import app.device.listener.UiMessageListener;
import app.device.model.DeviceBean;
import app.device.model.DeviceModel;
import app.device.common.model.VoiceItem;
import app.device.util.NetworkUtils;
import app.device.util.StringUtils;
import app.device.core.util.TtsModel;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.DateUtils;
import app.frame.core.util.MapUtils;
import app.frame.core.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddVoiceMessageActivity extends BaseActivity implements TimePickerDialog.TimeSelectCallback {

    /**
     * Message kind, as initView and onClick treat it: 0 is text spoken by speech synthesis, 1 is a
     * recorded audio clip and 2 is a recorded video. Any other value gets the text layout but is
     * not saved by saveVoiceMessage's validation branches.
     */
    public int voiceType;
    public CommonNavBar navBar;
    /**
     * Character limit the text watcher enforces on the content box, also shown as the right half
     * of the "n/50" counter.
     */
    public int maxLength = 50;
    /**
     * Time of day sent with the message in HH:mm form; set by onTimeSelected, by initData from the
     * current clock for new non-lock messages, or from the stored wake time when editing.
     */
    public String timeText = "00:00";
    public String dateText;
    /**
     * Start date as seconds since the epoch; set by the date picker, by initData, and sent as a
     * decimal string when saving.
     */
    public long dateSeconds; //日期
    public VoiceItem voiceItem;
    /**
     * URL of the server-side audio or video for this message. It is empty until a recording is
     * uploaded, text is synthesized or a video is returned by CameraActivity. saveWithRecording
     * reads it to decide whether an upload is still needed.
     */
    public String playUrl = "";

    public DeviceBean camera;
    public String cameraId;
    public EditText contentEdit;
    public Chronometer recordTimer;

    /**
     * Checkbox ids in week order; the array index (0 for Sunday through 6 for Saturday) is the day
     * value stored in repeatDays and sent in repeatWeeks.
     */
    public int[] weekCheckBoxIds = {
            R.id.cb_sunday,
            R.id.cb_monday,
            R.id.cb_tuesday,
            R.id.cb_wednesday,
            R.id.cb_thursday,
            R.id.cb_friday,
            R.id.cb_saturday
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_voice_message;
    }

    @Override
    public void initParams() {
        super.initParams();
        repeatDays = new StringBuilder();
        // The device extra is required: cameraId and almost every layout decision below read it,
        // so a missing extra fails here.
        camera = (DeviceBean) getIntent().getSerializableExtra("intent_string");
        voiceItem = (VoiceItem) getIntent().getSerializableExtra("VOICE_ITEM_DATA");
        cameraId = camera.getCameraId();

    }

    @Override
    public void initView() {
        navBar = ViewFinder.getView(R.id.navBar);
        // Defaults to the text kind; when an existing message is passed in, its own message type
        // overrides the extra.
        voiceType = getIntent().getIntExtra("intent_int", 0);
        if (voiceItem != null) {
            voiceType = voiceItem.getMsgType();
            playUrl = voiceItem.getPlayUrl();
            // On Android O and later a stored plain http URL is switched to https for playback
            // here; saving converts it back to http before sending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !StringUtils.isEmpty(playUrl) && playUrl.startsWith("http:")) {
                playUrl = playUrl.replaceFirst("http", "https");
            }
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));

        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.plan_add));

        }
        // The right nav button saves: audio messages go through saveWithRecording with pendingPlay
        // cleared so the upload ends in a save rather than a device play. Other kinds save
        // directly, as an edit when an existing message was passed in.
        navBar.setOnNavBarClick(navAction -> {
            if (navAction == CommonNavBar.NavAction.LEFT_FIRST) {
                finish();
            } else if (navAction == CommonNavBar.NavAction.RIGHT_TEXT) {
                if (1 == voiceType) {
                    pendingPlay = false;
                    saveWithRecording();
                } else {
                    if (voiceItem == null) {
                        saveVoiceMessage(false);
                    } else {
                        saveVoiceMessage(true);
                    }
                }

            }
        });


        for (int weekCheckBoxId : weekCheckBoxIds) {
            //依次设置监听
            ViewFinder.getView(weekCheckBoxId).setOnClickListener(v -> {
                CheckBox checkBox = (CheckBox) v;
                onRepeatDayToggled(checkBox, checkBox.isChecked());
            });
        }

        // Audio and video both show the record row and hide the text box; video additionally swaps
        // the icons and texts and shows the timer at once, since its length comes back from
        // CameraActivity rather than from a live recording.
        if (1 == voiceType) {
            recordTimer = ViewFinder.getView(R.id.record_audio_time);
            ViewFinder.setVisible(R.id.rl_text, false);
            ViewFinder.setVisible(R.id.ll_voice, true);
            ViewFinder.setText(R.id.tv_tips_content, getString(R.string.voice_add_content_voice));
            ViewFinder.setOnClickListener(R.id.iv_voice, this);

            if (DeviceModel.isI10MSeries(camera.getDeviceType())) {
                ViewFinder.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_tips));
            } else if (DeviceModel.isI9MAX(camera.getDeviceType())) {
                ViewFinder.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_I9_tips));
            }
        } else if (2 == voiceType) {
            recordTimer = ViewFinder.getView(R.id.record_audio_time);
            recordTimer.setVisibility(View.VISIBLE);
            ViewFinder.setVisible(R.id.rl_text, false);
            ViewFinder.setVisible(R.id.ll_voice, true);
            ViewFinder.setImageResource(R.id.iv_voice, R.drawable.audition_icon_vid_n);
            ViewFinder.setText(R.id.tv_voice_tips, getString(R.string.click_video_record_tips));
            ViewFinder.setText(R.id.tv_tips_content, getString(R.string.video_tips));
            ViewFinder.setText(R.id.phone_audition, getString(R.string.video_see_tips));
            ViewFinder.setOnClickListener(R.id.iv_voice, this);

            if (DeviceModel.isI10MSeries(camera.getDeviceType())
                    || DeviceModel.B1  == camera.getDeviceType()) {
                ViewFinder.setText(R.id.tv_tips_time, getString(R.string.voice_add_voice_time_tips));
            }
        } else {
            ViewFinder.setVisible(R.id.rl_text, true);
            ViewFinder.setVisible(R.id.ll_voice, false);
            ViewFinder.setText(R.id.tv_tips_content, getString(R.string.voice_add_content));

            if (DeviceModel.isI10MSeries(camera.getDeviceType())) {
                ViewFinder.setVisible(R.id.phone_audition, false);
            }
        }

        // I9MAX and I10M-series devices hide the date row (except B1), start with repeat off, and
        // replace device playback with a member picker; saveVoiceMessage refuses to save for these
        // until a member is chosen.
        if (DeviceModel.isI9MAX(camera.getDeviceType()) || DeviceModel.isI10MSeries(camera.getDeviceType())) {
            if(DeviceModel.B1 != camera.getDeviceType()){
                ViewFinder.setVisible(R.id.ll_data, false);
            }
            ViewFinder.setChecked(R.id.repeat_switch, false);
            ViewFinder.setVisible(R.id.camera_audition, false);
            ViewFinder.setVisible(R.id.member_time_lay, true);
            ViewFinder.setOnClickListener(R.id.member_time_lay, this);
            if (voiceItem != null) {
                lockUserId = voiceItem.getLockUserId();
                ViewFinder.setText(R.id.tv_user, voiceItem.getLockUserName());
            }
        } else {
            ViewFinder.setVisible(R.id.camera_audition, true);
            ViewFinder.setVisible(R.id.voice_time_lay, true);
            ViewFinder.setVisible(R.id.member_time_lay, false);
        }

        ViewFinder.setOnClickListener(R.id.phone_audition, this);
        ViewFinder.setOnClickListener(R.id.camera_audition, this);
        ViewFinder.setOnClickListener(R.id.voice_time_lay, this);

        contentEdit = ViewFinder.getView(R.id.voice_content);
        // Truncates anything past maxLength in place and refreshes the counter; e.g. pasting 60
        // characters deletes positions 50 to 59 and shows "50/50".
        contentEdit.addTextChangedListener(new TextWatcher() {
            public int mCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCount = s.length();
                if (mCount > maxLength) {
                    s.delete(maxLength, mCount);
                }
                ViewFinder.setText(R.id.voice_text_count, s.length() + "/" + maxLength);
            }
        });

        ViewFinder.setOnClickListener(R.id.repeat_switch, v -> {
            // The Switch has already toggled when the click arrives, so this branch runs when the
            // user turns repeat off.
            if (!((Switch) v).isChecked()) {
                repeatCount = 0;
                repeatDays.setLength(0);
                for (int i = 0; i < weekCheckBoxIds.length; i++) {
                    if (((CheckBox) ViewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                        // Checked days are remembered as comma-terminated indices, e.g. Monday and
                        // Wednesday give "1,3,", so turning repeat back on can restore them.
                        repeatDays.append(i);
                        repeatDays.append(",");
                    }
                }
                //不重复
                for (int weekCheckBoxId : weekCheckBoxIds) {
                    ((CheckBox) ViewFinder.getView(weekCheckBoxId)).setChecked(false);
                }


            } else {
                // Turning repeat on with nothing remembered checks all seven days, matching this
                // count of 7.
                repeatCount = 7;
                //重复
                if (repeatDays.toString().length() == 0) {
                    for (int weekCheckBoxId : weekCheckBoxIds) {
                        ((CheckBox) ViewFinder.getView(weekCheckBoxId)).setChecked(true);
                    }

                } else {
                    // split drops the trailing empty piece, so "1,3," gives two entries and
                    // repeatCount becomes 2.
                    String[] savedDays = repeatDays.toString().split(",");
                    repeatCount = savedDays.length;
                    for (String value : savedDays) {
                        int index = Integer.valueOf(value);
                        ((CheckBox) ViewFinder.getView(weekCheckBoxIds[index])).setChecked(true);
                    }

                }
            }
        });
    }

    /**
     * Keeps repeatCount equal to the number of checked day boxes while repeat is on, and turns the
     * switch off when the last day is unchecked. With repeat off, a day can't be selected: the box
     * is unchecked again and a hint is shown.
     */
    public void onRepeatDayToggled(CompoundButton buttonView, boolean isChecked) {
        if (((Switch) ViewFinder.getView(R.id.repeat_switch)).isChecked()) {
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            if (7 == repeatCount) {
                ((Switch) ViewFinder.getView(R.id.repeat_switch)).setChecked(true);
            } else if (repeatCount == 0) {
                ((Switch) ViewFinder.getView(R.id.repeat_switch)).setChecked(false);
            }
        } else {
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    /**
     * Starts at 7 to match the all-days state the repeat switch restores when nothing was
     * remembered; initData resets it from the stored days when editing.
     */
    public int repeatCount = 7;

    /**
     * 试听录音内容
     *
     * @param isPlaying
     */
    public final void toggleAudition(boolean isPlaying) {
        // An empty path means nothing has been recorded or loaded, so there is nothing to play.
        if (StringUtils.isEmpty(recordingItem.getPath())) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        if (!isPlaying) {
            //开始播放
            if (recordingItem.getPath() != null) {
                preparePlayer();
            } else {
                resumePlayback();
            }
        } else {
            //暂停播放
            pausePlayback();
        }
    }

    /**
     * True while no recording is running; toggleRecording flips it and onClick passes it back in,
     * so one button starts and stops recording.
     */
    public boolean notRecording = true;
    public long recordedMillis = 0L;
    public File audioFile;
    public String recordTime;
    public RecordingItem recordingItem;

    /**
     * Starts or stops the recording service with the device type and, for I10M-series/B1 or I9MAX
     * devices, a maximum length of 10000 or 5000. Both calls build the same intent so stopService
     * targets the service that startService launched. The timer is based on elapsedRealtime so it
     * counts from zero.
     */
    public final void toggleRecording(boolean notRecording) {
        Intent recordServiceIntent = new Intent(AddVoiceMessageActivity.this, PM3RecordingService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("DEVICE_TYPE", camera.getDeviceType());
        recordServiceIntent.putExtras(bundle);

        if (DeviceModel.isI10MSeries(camera.getDeviceType())
                || DeviceModel.B1 == camera.getDeviceType()) {
            recordServiceIntent.putExtra("IS_MAX_TIME", 10000);
        } else if (DeviceModel.isI9MAX(camera.getDeviceType())) {
            recordServiceIntent.putExtra("IS_MAX_TIME", 5000);
        }
        if (notRecording) {
            //开始录音
            this.notRecording = false;
            ViewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_opera_tips));
            recordTimer.setVisibility(View.VISIBLE);
            //绑定计时器
            recordTimer.setBase(SystemClock.elapsedRealtime());
            recordTimer.start();
            startService(recordServiceIntent);
            ViewFinder.setImageResource(R.id.iv_voice, R.drawable.audition_icon_recording);
        } else {
            ViewFinder.setText(R.id.tv_voice_tips, getString(R.string.voice_tips));
            //停止录音
            this.notRecording = true;
            //停止计时器
            recordTimer.stop();
            // The saved clip and its length arrive later through onEventMessage, not from this
            // stop call.
            recordedMillis = 0L;
            //停止录音服务
            stopService(recordServiceIntent);
            ViewFinder.setImageResource(R.id.iv_voice, R.drawable.audition_icon_recording_n);
        }
    }

    /**
     * 暂停播放
     */
    public final void pausePlayback() {
        // Any queued progress update is dropped before pausing so it can't run against a paused
        // player.
        playbackHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    /**
     * 恢复播放当前文件
     */
    public final void resumePlayback() {
        playbackHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    /**
     * The "0" argument and this activity as callback route the chosen hour and minute to
     * onTimeSelected.
     */
    public final void showTimeDialog() {
        TimePickerDialog dialog = new TimePickerDialog(AddVoiceMessageActivity.this, "0");
        dialog.show();
        dialog.setCallback(AddVoiceMessageActivity.this);
    }

    /**
     * 选择日期
     **/
    public final void showDatePicker() {
        // Today's date formatted and parsed back, which drops the time of day, so any moment today
        // passes the check below.
        final long minSeconds = DateUtils.toTimestamp(DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"), "yyyy年MM月dd日");
        new com.bigkoo.pickerview.TimePickerView.Builder(this, (date, v) -> {//选中的时间回调
            String newTime = DateUtils.format(date, "yyyy年MM月dd日");
            // Picking an earlier day shows a toast and leaves dateSeconds and the shown date
            // unchanged.
            if (minSeconds > (date.getTime() / 1000)) {
                ToastUtils.show("开始时间不能小于当前时间！");
                return;
            }
            dateSeconds = date.getTime() / 1000;
            ViewFinder.setText(R.id.voice_time, newTime);
        }).setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setType(com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY)
                .build()
                .show();
    }

    //////////////////试听语音消息////////////////////
    public boolean isPlaying = false;
    public MediaPlayer mediaPlayer;
    public Handler playbackHandler = new Handler();

    /**
     * Any previous player is released and replaced with a new one loaded synchronously from
     * recordingItem's path. The completion listener tears the player down through stopPlayback, so
     * the next audition builds a fresh one.
     */
    public final void preparePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            // If setDataSource or prepare throws, the exception is dropped and the completion
            // listener is still attached below.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(recordingItem.getPath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();

                    isPlaying = true;
                }
            });
        } catch (IOException e) {
        }

        // stopPlayback nulls mediaPlayer, so after a clip ends the next audition goes through
        // preparePlayer again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
                isPlaying = false;
            }
        });
    }

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                int mCurrentPosition = mediaPlayer.getCurrentPosition();
                long minute = TimeUnit.MILLISECONDS
                        .toMinutes(mCurrentPosition);
                long second = TimeUnit.MILLISECONDS
                        .toSeconds(mCurrentPosition);
                long time = second - TimeUnit.MINUTES
                        .toSeconds(minute);
            }
        }
    };

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // A playing player is stopped first, then any player is released.
        playbackHandler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 语音合成部分
     **/

    public static boolean containsSpecialChar(String str) {
        // Flags a slash, backslash, colon, asterisk, question mark, angle brackets, vertical bar,
        // double quote, newline or tab anywhere in the text; find() returns true on the first
        // match.
        String regex = "[/\\:*?<>|\"\n\t]";
        // 创建 Pattern 对象
        Pattern pattern = Pattern.compile(regex);

        // 现在创建 matcher 对象
        Matcher m = pattern.matcher(str);
        return m.find();
    }

    /**
     * Sends the typed text to the server with the current playUrl and, on success, replaces
     * playUrl with the returned "play_url". Empty text or a flagged character stops it before any
     * request.
     */
    public final void synthesizeText() {
        String content = contentEdit.getText().toString();
        if (content.isEmpty()) {
            ToastUtils.show(R.string.voice_content_null);
            return;
        }
        if (containsSpecialChar(content)) {
            showToast(getString(R.string.is_special_char));
            return;
        }
        // handleResponse maps the raw response to a status; only SUCCESS updates playUrl, any
        // other status is shown as a toast.
        ApiClient2.getInstance().requestPlayUrl("AddVoiceMessageActivity", camera.getCameraId(), content, playUrl, "",
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        playUrl = MapUtils.getString(response.getResultMap(), "play_url");
                    } else {
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }

    /**
     * Asks the server for a play URL for an already uploaded clip: text is null and the clip URL
     * is passed instead. A successful reply replaces playUrl with the returned "play_url".
     */
    public final void synthesizeSpeech(String messagePlayUrl) {
        if (StringUtils.isEmpty(messagePlayUrl)) {
            showToast(getString(R.string.input_voice_tips));
            return;
        }
        ToastUtils.show(getString(R.string.loading));
        ApiClient2.getInstance().requestPlayUrl("AddVoiceMessageActivity", cameraId, null, messagePlayUrl, "",
                response -> ApiClient2.getInstance().handleResponse(response, status -> {
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        playUrl = MapUtils.getString(response.getResultMap(), "play_url");
                    } else {
                        ToastUtils.show(status.getMessage());
                    }
                }));
    }

    @Override
    public void onTimeSelected(String time, int hour, int minute) {
        // Pads each part to two digits, e.g. hour 9 and minute 5 give "09:05".
        String newHour = hour < 10 ? "0" + hour : hour + "";
        String newMinute = minute < 10 ? "0" + minute : minute + "";
        timeText = newHour + ":" + newMinute;
        ViewFinder.setText(R.id.voice_time, timeText);
    }

    /**
     * Comma-terminated day indices remembered when repeat is switched off; created in initParams
     * and read back when it is switched on.
     */
    public StringBuilder repeatDays;

    /**
     * Member id from the picker; 0 means none chosen and is sent as an empty string.
     */
    public int lockUserId = 0;

    /**
     * Collects the form and sends it as a new message or as an edit of voiceItem. Checked days are
     * sent only while repeat is on, and the repeat flag goes out as "2" for on and "1" for off.
     * Audio and video require a title and send the timer text as their length; text requires
     * content without flagged characters. The screen closes only on SUCCESS.
     */
    public final void saveVoiceMessage(boolean isEdit) {

        boolean isRepeat = ((Switch) ViewFinder.getView(R.id.repeat_switch)).isChecked();
        List<String> repeatWeeks = new ArrayList<>();

        if (isRepeat) {
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                if (((CheckBox) ViewFinder.getView(weekCheckBoxIds[i])).isChecked()) {
                    repeatWeeks.add(String.valueOf(i));
                }
            }
        }

        String title = ViewFinder.getText(R.id.et_input_title).toString().trim();
        String content = contentEdit.getText().toString();
        String recordingTime = "";

        if (TextUtils.isEmpty(dateSeconds + "")) {
            showToast(getString(R.string.date_tips));
        }

        // For audio and video the timer's current text, e.g. "00:07", is the recorded length sent
        // to the server.
        if (1 == voiceType || 2 == voiceType) {
            if (StringUtils.isEmpty(title)) {
                showToast(getString(R.string.input_voice_title_tips));
                return;
            }
            recordingTime = recordTimer.getText().toString().trim();
        } else if (voiceType == 0) {
            if (StringUtils.isEmpty(content)) {
                showToast(getString(R.string.input_notify_tips));
                return;
            } else {
                if (containsSpecialChar(content)) {
                    showToast(getString(R.string.is_special_char));
                    return;
                }
            }
        }

        //I9MAX  I10M 要选择成员才能添加
        if (DeviceModel.isI9MAX(camera.getDeviceType())
                || DeviceModel.isI10MSeries(camera.getDeviceType())) {
            // Saving for these device kinds stops here until a member has been picked through
            // member_time_lay.
            if (lockUserId == 0) {
                showToast(getString(R.string.member_notify_tips));
                return;
            }
        }

        if (!isEdit) {
            showLoading();
            // The device-kind code is 1 for OD devices, 2 for I9MAX or I10M-series devices and 0
            // for all others.
            ApiClient2.getInstance().addVoiceMessage("AddVoiceMessageActivity", camera.getCameraId(), lockUserId != 0 ? String.valueOf(lockUserId) : "", repeatWeeks, title, content, timeText, playUrl,
                    camera.getDeviceType() == DeviceModel.OD ? 1 : (DeviceModel.isI9MAX(camera.getDeviceType()) || DeviceModel.isI10MSeries(camera.getDeviceType())) ? 2 : 0, voiceType, recordingTime, dateSeconds + "", isRepeat ? "2" : "1", response -> {
                        dismissLoading();
                        ApiClient2.getInstance().handleResponse(response, status -> {
                            if (status == ResultCodes.ResultStatus.SUCCESS) {
                                finish();
                            } else {
                                ToastUtils.show(status.getMessage());
                            }
                        });
                    });
        } else {
            showLoading();
            // Reverses the https conversion made for playback in initView, so the edit is sent
            // with an http URL like the upload path below.
            if (!StringUtils.isEmpty(playUrl) && playUrl.startsWith("https")) {
                playUrl = playUrl.replaceFirst("https", "http");
            }
            // Edits keep the stored status and message type from voiceItem instead of recomputing
            // them from the device and current layout.
            ApiClient2.getInstance().editVoiceMessage("AddVoiceMessageActivity", voiceItem.getId(), camera.getCameraId(), lockUserId != 0 ? String.valueOf(lockUserId) : "", repeatWeeks, title, content, timeText, playUrl,
                    voiceItem.getStatus(), voiceItem.getMsgType(), recordingTime, dateSeconds + "", isRepeat ? "2" : "1", response -> {
                        dismissLoading();
                        ApiClient2.getInstance().handleResponse(response, status -> {
                            if (status == ResultCodes.ResultStatus.SUCCESS) {
                                finish();
                            } else {
                                ToastUtils.show(status.getMessage());
                            }
                        });
                    });

        }
    }

    /**
     * Makes sure an audio clip has a server URL before saving or playing on the device. An
     * existing playUrl is used directly; otherwise the local recording is uploaded under
     * "Device/voices/" plus cacheKey. pendingPlay chooses the follow-up: true asks the device to
     * play it, false saves the form.
     */
    public final void saveWithRecording() {
        //录音后先上传到服务器
        if (!TextUtils.isEmpty(playUrl)) {
            // pendingPlay is set by camera_audition and cleared by the nav save button just before
            // this call.
            if (pendingPlay) {
                synthesizeSpeech(playUrl);
            } else {
                if (voiceItem == null) {
                    saveVoiceMessage(false);
                } else {
                    saveVoiceMessage(true);
                }
            }

        } else if (!TextUtils.isEmpty(recordPath)) {
            // The upload callback may arrive off the main thread, so the result is handled inside
            // runOnUiThread before views or toasts are touched.
            CloudUploader.getInstance().uploadFile("Device/voices/" + cacheKey, recordPath, status -> {
                runOnUiThread(() -> {
                    if (status == ResultCodes.ResultStatus.SUCCESS) {
                        // On success the status message carries the uploaded file's URL, which
                        // becomes playUrl so later saves skip the upload.
                        playUrl = status.getMessage();
                        if (!StringUtils.isEmpty(playUrl) && playUrl.startsWith("https")) {
                            playUrl = playUrl.replaceFirst("https", "http");
                        }
                        if (!pendingPlay) {
                            if (voiceItem == null) {
                                saveVoiceMessage(false);
                            } else {
                                saveVoiceMessage(true);
                            }
                        } else {
                            synthesizeSpeech(playUrl);
                        }
                    } else if (status == ResultCodes.ResultStatus.FAIL) {
                        ToastUtils.show(R.string.save_fail);
                    }
                });
            });
        } else {
            showToast(getString(R.string.input_voice_tips));
        }
    }
    /**
     * Created once by initTtsEngine for text messages and used by onClick to speak the typed text
     * on the phone.
     */
    public TtsPlayer ttsPlayer;
    public String appId = "YOUR_APP_ID";
    public String appKey = "YOUR_APP_KEY";
    public String secretKey = "YOUR_SECRET_KEY";
    /**
     * Mixed mode, paired with the high-speed mix setting in buildTtsParams and the local model
     * files it loads.
     */
    public TtsMode ttsMode = TtsMode.MIX;
    public String ttsModelName = "M";
    public Handler mainHandler = new Handler();
    /**
     * Loads the local voice model named by ttsName; returns null if loading throws IOException.
     */
    public TtsModel createTtsModel(String ttsName) {
        TtsModel ttsModel = null;
        //初始化了百度的自带声音
        try {
            ttsModel = new TtsModel(this, ttsName);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ttsModel;
    }

    /**
     * Deletes any local recording and stops playback when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        discardRecording(recordPath);
    }


    /**
     * Deletes the given file if it is a regular file, stops playback and clears every reference to
     * the recording. With recordPath and playUrl both empty, saveWithRecording asks for a new
     * recording.
     */
    public void discardRecording(String file) {
        audioFile = new File(file);
        //是否文件存在
        if (audioFile.isFile() && audioFile.exists()) {
            //删除
            audioFile.delete();
        }
        stopPlayback();
        if (recordingItem != null)
            recordingItem.setPath("");
        recordPath = "";
        playUrl = "";
    }


    /**
     * Fixed synthesis settings (speaker 0, volume 9, speed 5, pitch 5, high-speed mixed mode) plus
     * the text and speech model files of the "M" model.
     */
    public Map<String, String> buildTtsParams() {

        Map<String, String> params = new HashMap<>();

        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");

        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");

        params.put(SpeechSynthesizer.PARAM_SPEED, "5");

        params.put(SpeechSynthesizer.PARAM_PITCH, "5");

        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE);

        TtsModel ttsModel = createTtsModel(ttsModelName);
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, ttsModel.getTextModelFile());
        params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, ttsModel.getSpeechModelFile());
        return params;
    }

    /**
     * Called from initData for audio messages; preparePlayer later releases this player and builds
     * its own.
     */
    public final void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void onEventMessage(ApiResponse msg) {
        super.onEventMessage(msg);
        // The recording service reports through these events: "record_success" carries the saved
        // file path, its cache key and a length; "record_fail" carries the path of a file to
        // discard.
        if (msg.getTaskId().equals("record_success")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            recordTime = dateFormat.format(date);
            showToast(getString(R.string.record_finish));
            // recordPath and cacheKey together drive the next upload in saveWithRecording.
            recordPath = msg.getResultString();
            cacheKey = msg.getCacheKey();
            long saveDate = msg.getSaveDate();
            recordingItem.setPath(recordPath);
            // Clearing playUrl makes the next save upload this new recording instead of reusing an
            // older URL.
            playUrl = null;
            recordingItem.setDuration((int) saveDate);
            // If the service finished by itself, for example at its maximum length, the screen is
            // still in recording state, so it is stopped here to reset the timer, icon and flag.
            if (!notRecording) {
                toggleRecording(false);
            }
        } else if (msg.getTaskId().equals("record_fail")) {
            String file = msg.getResultString();
            // An empty path gives nothing to delete, so the recording state is left as it is.
            if (!TextUtils.isEmpty(file)) {
                discardRecording(file);
            }
        }
    }

    //////////////////合成语音////////////////////
    public void initTtsEngine() {
        // Log output from the synthesizer goes to logcat.
        LoggerProxy.printable(true); // 日志打印在logcat中
        UiMessageListener listener = new UiMessageListener(mainHandler);
        Map<String, String> params = buildTtsParams();
        TtsConfig ttsConfig = new TtsConfig(appId, appKey, secretKey, ttsMode, params, listener);
        // The player is built only once; a second call leaves the existing one in place.
        if (ttsPlayer == null) {
            ttsPlayer = TtsFactory.create(this, ttsConfig, mainHandler);
        }

    }

    /**
     * Runs after initView, since it reads voiceType. Audio messages get a player and a
     * RecordingItem, pointed at the stored URL when editing; text messages get the speech engine;
     * video needs neither. An existing message then fills the time or date, title, content, repeat
     * switch and days. A new one starts with today's date and, for non-lock devices, the current
     * time.
     */
    @Override
    public void initData() {
        if (1 == voiceType) {
            initMediaPlayer();
            recordingItem = new RecordingItem();
            if (!TextUtils.isEmpty(playUrl)) {
                recordingItem.setPath(playUrl);//强制为上传的url
            }
        } else if (voiceType == 0) {
            initTtsEngine();
        }

        if (voiceItem != null) {
            // Type 0 messages store a time of day. Type 2 store a date in seconds. Either keeps its
            // stored date in dateSeconds, so saving sends it back.
            if (voiceItem.getType() == 0) {
                timeText = voiceItem.getWakeTime();
                ViewFinder.setText(R.id.voice_time, timeText);
                if (!StringUtils.isEmpty(voiceItem.getsDate())) {
                    dateSeconds = Long.valueOf(voiceItem.getsDate());
                }
            } else if (voiceItem.getType() == 2) {
                if (voiceItem.getsDate() != null) {
                    String sDate = voiceItem.getsDate();
                    dateSeconds = Long.valueOf(voiceItem.getsDate());
                    dateText = DateUtils.formatTime(sDate + "");
                    ViewFinder.setText(R.id.voice_time, dateText);
                }

            }
            ViewFinder.setText(R.id.et_input_title, voiceItem.getTitleName());
            // Only I10M-series and I9MAX devices restore the switch from the stored replay value,
            // where 2 means repeat on.
            if(DeviceModel.isI10MSeries(camera.getDeviceType())){
                ViewFinder.setChecked(R.id.repeat_switch, (2==Integer.valueOf(voiceItem.getReplay())));
            }
            if(DeviceModel.isI9MAX(camera.getDeviceType())){
                ViewFinder.setChecked(R.id.repeat_switch, (2==Integer.valueOf(voiceItem.getReplay())));
            }

            // Audio edits show the stored length in the timer; other kinds show the stored text in
            // the content box.
            if (1 == voiceType) {
                recordTimer.setVisibility(View.VISIBLE);
                recordTimer.setText(voiceItem.getDuration());
            } else {
                ViewFinder.setText(R.id.voice_content, voiceItem.getContent());
            }
            // While repeat is on, the stored days are checked (each index found among the stored
            // digits) and counted in repeatCount. With repeat off every box stays clear.
            boolean repeatOn = ((Switch) ViewFinder.getView(R.id.repeat_switch)).isChecked();
            repeatCount = 0;
            for (int i = 0; i < weekCheckBoxIds.length; i++) {
                boolean stored = repeatOn && voiceItem.getRepeatWeeks() != null && voiceItem.getRepeatWeeks().contains(String.valueOf(i));
                ((CheckBox) ViewFinder.getView(weekCheckBoxIds[i])).setChecked(stored);
                if (stored) {
                    repeatCount++;
                }
            }
        } else {
            // New messages default to today's date with the time of day dropped, in seconds.
            dateSeconds = DateUtils.toTimestamp(DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"), "yyyy年MM月dd日");
            // Lock devices schedule by date, so they show today's date; other devices show and
            // store the current HH:mm as timeText.
            if(DeviceModel.isLock(camera.getDeviceType())){
                ViewFinder.setText(R.id.voice_time, DateUtils.format(System.currentTimeMillis(), "yyyy年MM月dd日"));
            }else{
                ViewFinder.setText(R.id.voice_time, DateUtils.format(System.currentTimeMillis(), "HH:mm"));
                timeText = DateUtils.format(System.currentTimeMillis(), "HH:mm");
            }
        }

    }


    /**
     * Request 100 is the member picker, returning a user id and nickname. Request 200 is
     * CameraActivity, returning the video URL and its length for the timer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 100 && data != null) {
            lockUserId = data.getIntExtra("USER_ID", 0);
            ViewFinder.setText(R.id.tv_user, data.getStringExtra("NICK_NAME"));
        } else if (requestCode == 200 && data != null) {
            // The returned video URL becomes playUrl, which saveVoiceMessage sends and the phone
            // preview button requires.
            playUrl = data.getStringExtra("intent_string");
            String time = data.getStringExtra("recoding_time");
            recordTimer.setText(time);
        }
    }

    //上传后是否在设备上试听
    public boolean pendingPlay = false;
    /**
     * Cache key from the last successful recording, used as the file name in the upload path.
     */
    public String cacheKey;
    /**
     * Local path of the last recording; an empty value makes saveWithRecording fall through to the
     * record-first hint.
     */
    public String recordPath = "";

    /**
     * Routes clicks: phone preview, play on device, time or date choice, member picker, and the
     * record button. The record button check sits outside the else-if chain, and its id matches
     * none of the ids above.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Phone preview plays the local clip for audio, opens VideoActivity for video, and for
        // text speaks the content through ttsPlayer only when a network is available.
        if (id == R.id.phone_audition) {
            if (voiceType == 1) {
                //试听
                toggleAudition(isPlaying);
            } else if (2 == voiceType) {
                if (TextUtils.isEmpty(playUrl)) {
                    showToast(getString(R.string.record_video_first));
                    return;
                }
                Intent intent = new Intent(AddVoiceMessageActivity.this, VideoActivity.class);
                intent.putExtra("intent_string", playUrl);
                startActivity(intent);
            } else {
                if (NetworkUtils.isNetworkAvailable(AddVoiceMessageActivity.this)) {
                    //如果内容为空
                    if (contentEdit.getText().toString().trim().isEmpty()) {
                        ToastUtils.show(R.string.voice_content_null);
                        return;
                    }
                    if (containsSpecialChar(contentEdit.getText().toString().trim())) {
                        showToast(getString(R.string.is_special_char));
                        return;
                    }

                    if (ttsPlayer != null) {
                        ttsPlayer.speak(contentEdit.getText().toString().trim());
                    }
                } else {
                    showToast(getString(R.string.network_error));
                }
            }

        } else if (id == R.id.camera_audition) {
            // Device playback uploads audio first through saveWithRecording with pendingPlay set;
            // text is sent to the server by synthesizeText. Video has no device playback here.
            if (1 == voiceType) {
                pendingPlay = true;
                saveWithRecording();
            } else if (voiceType == 0) {
                synthesizeText();
            }

        } else if (id == R.id.voice_time_lay) {
            // Editing keeps the message's stored kind: type 0 picks a time of day, type 2 a date.
            // New messages use a date for lock devices and a time for all others.
            if (voiceItem != null) {
                if (voiceItem.getType() == 0) {
                    showTimeDialog();
                } else if (voiceItem.getType() == 2) {
                    showDatePicker();
                }
            } else {
                if (DeviceModel.isLock(camera.getDeviceType())) {
                    showDatePicker();
                } else {
                    showTimeDialog();
                }
            }


        } else if (id == R.id.member_time_lay) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", camera);
            intent.putExtra("IS_SELECT", true);
            intent.putExtra("LOCK_USER_ID", lockUserId);
            // The picker receives the current lockUserId to show the present choice; its answer
            // comes back in onActivityResult under request 100.
            startActivityForResult(intent, 100);
        }


        // Audio records in place through toggleRecording; video opens CameraActivity, whose result
        // arrives under request 200.
        if (id == R.id.iv_voice) {
            if (1 == voiceType) {
                // Without microphone permission, both
                // storage and microphone permissions are requested instead of starting a
                // recording.
                if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, 1);
                } else {
                    toggleRecording(notRecording);
                }
            } else if (2 == voiceType) {
                // The device type is handed to DeviceBindChecker before CameraActivity opens.
                Intent intent = new Intent(AddVoiceMessageActivity.this, CameraActivity.class);
                DeviceBindChecker.getInstance().setDeviceInfo(camera.getDeviceType());
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground, releasing the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();

    }

}
