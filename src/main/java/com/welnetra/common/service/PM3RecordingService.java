/*
 * Records one audio take into the voice directory and reports the result through the app cache,
 * since the service returns no binder. onStartCommand reads the time limit and device model from
 * the intent and calls startRecording. startRecording names the file, starts the Recorder and arms
 * a CountDownTimer that ends the take with overtime set once the limit runs out. stopRecording
 * stops the recorder, measures the take from startTime and stores a record_success or record_fail
 * entry through saveRecord. onDestroy ends a take still held in recorder the same way, but without
 * overtime.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.welnetra.common.app.BaseContext;

import app.device.model.DeviceModel;
import app.device.util.FileUtil;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.ToastUtils;
import core.media.recorder.AudioEncoding;
import core.media.recorder.Recorder;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PM3RecordingService extends Service {

    public String fileName = null;
    public String filePath = null;
    public boolean isRecording;

    public Recorder recorder;
    public long minutes = 0;
    public long seconds = 0;
    public long startTime = 0L;
    public long duration = 0L;

    public TimerTask timeoutTask = null;
    /**
     * Time limit in milliseconds for one take: 300000 ms is five minutes. It is replaced by the
     * intent extra on each start command.
     */
    public int maxDuration = 300000;
    public DeviceModel deviceType;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so callers can only start this service. They learn the outcome from
        // the cached entry that saveRecord writes.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A take still held here is ended as a normal stop, so the under-five-seconds check still
        // applies to it.
        if (null != recorder) {
            stopRecording(false);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and nothing to record.
        if (intent == null) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        // When the extra is missing, this falls back to the same five-minute default as the field.
        maxDuration = intent.getIntExtra("IS_MAX_TIME",300000);

        // This assumes the intent has extras, because getExtras() is dereferenced directly.
        deviceType = (DeviceModel) intent.getExtras().getSerializable("DEVICE_TYPE");
        startRecording();
        return Service.START_STICKY;
    }

    /**
     * Reads the instance flag. The timer uses it so that a take already stopped is not stopped a
     * second time.
     */
    public static boolean isRecording(PM3RecordingService recordingService){
        return recordingService.isRecording;
    }

    /**
     * 保存录音信息
     */
    public final void saveRecord(String taskId, String cacheKey, String fileName, long saveDate) {

        // The status string goes in as taskId and the file name as the cache key. The full path
        // goes in as the result string, and saveDate carries the take length in ms, or 0 on
        // failure.
        ApiResponse response = new ApiResponse<>();
        response.setTaskId(taskId);
        response.setCachKey(cacheKey);
        response.setResultString(fileName);
        response.setSaveDate(saveDate);
        BaseContext.instance.saveCache(response);
    }

    /**
     * 生成文件路径和文件名
     */
    public void generateFilePath() {
        // Each pass takes a new timestamped name such as record_voice_<millis>.mp3. The loop
        // repeats only while the voice directory path names an existing non-directory.
        do {
            fileName = "record_voice_" + System.currentTimeMillis() + ".mp3";
            filePath = FileUtil.getDirPath("voice");
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                continue;
            }
            break;
        } while (true);
    }


    /**
     * 开始录音
     *
     */
    public void startRecording(){

        generateFilePath();
        // The sample rate is 16000 Hz with 16-bit PCM samples. The listener callbacks are left
        // empty, so nothing here reacts to volume or start and stop events.
        recorder = new Recorder(16000, 2,
                AudioEncoding.PCM_16BIT);
        recorder.setRecorderListener(new Recorder.RecorderListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onData(int bufferReadSize, double dbVolume) {

            }
            @Override
            public void onStop() {

            }
        });
        // A Recorder built a moment earlier is checked here. The start is skipped only if it
        // already reports that it is recording.
        if (!recorder.isRecording()) {
            try {
                recorder.start(filePath,fileName);
                isRecording = true;
                startTime = System.currentTimeMillis();
            } catch (IOException e) {
                e.printStackTrace();
                // The screen hears of the failure, and with recorder cleared onDestroy saves no take.
                recorder = null;
                saveRecord("record_fail",fileName,filePath+"/"+fileName, 0);
            }
        }
        // The timer is armed even when the start failed. In that case isRecording stays false and
        // onFinish does nothing.
        new CountDownTimer(maxDuration,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // This check keeps a timer from an earlier take from stopping a take that was
                // already ended by hand.
                if (isRecording(PM3RecordingService.this)) {
                    stopRecording(true);
                }
            }
        }.start();
    }

    /**
     * 停止录制声音
     *
     */
    public void stopRecording(boolean overtime) {

        // Stops only a live recorder. The duration below is still worked out from startTime either
        // way.
        if (null != recorder && recorder.isRecording()) {
            recorder.stop();
        }
        isRecording = false;
        // This is wall-clock time from the start. A timeout stop lands close to maxDuration, for
        // example about 300000 ms.
        duration = (System.currentTimeMillis() - startTime);

        if(!overtime){
            // The minimum-length rule applies only to manual stops. For example, 65000 ms gives
            // minutes 1 and seconds 5. A take of 3200 ms gives minutes 0 and seconds 3, and on
            // models outside the I10M and I9P series that take is rejected unless maxDuration is
            // exactly 5000.
            minutes =TimeUnit.MILLISECONDS.toMinutes(duration);
            seconds = TimeUnit.MILLISECONDS.toSeconds(duration)-TimeUnit.MINUTES.toSeconds(minutes);
            // 判断时间
            if(!DeviceModel.isI10MSeries(deviceType)&&!DeviceModel.isI9PSeries(deviceType)){
                //小于5秒
                if(5000!=maxDuration&&0==minutes&&seconds<5){
                    ToastUtils.show("录制时间不能少于5秒！");
                    //保存通知
                    saveRecord("record_fail",fileName,filePath+"/"+fileName, 0);
                    // An early return skips the timeout cleanup and the clearing of recorder, so
                    // recorder still refers to the stopped Recorder.
                    return;
                }
            }
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        // Clearing recorder before the save makes a later onDestroy skip stopRecording, so the
        // success entry is written only once.
        recorder = null;
        //保存通知
        saveRecord("record_success",fileName, filePath +"/"+fileName,duration);
    }
}
