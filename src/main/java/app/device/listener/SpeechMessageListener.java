/*
 * Logs Baidu speech synthesis events: the start and finish of synthesis and of playback go out as
 * info and errors as errors with their description and code, each with the utterance ID. Audio
 * data and progress callbacks do nothing here. All output passes through log, so a subclass can
 * redirect it by overriding that one method.
 */
package app.device.listener;

import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class SpeechMessageListener implements SpeechSynthesizerListener {

    /*
     * 以下方法解释参考文档中定义
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
        logInfo("准备开始合成,序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        logInfo("合成结束回调, 序列号:" + utteranceId);
    }

    // 合成数据和播放进度在此不处理
    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress) {
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        logInfo("播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        logInfo("播放结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // The SpeechError's description and code are both included so the log shows the cause.
        logError("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
    }

    public final void logError(String message) {
        log(message, true);
    }

    public final void logInfo(String message) {
        log(message, false);
    }

    /**
     * logInfo and logError are final and both route here; by default this writes to Logcat under
     * the MessageListener tag.
     */
    public void log(String message, boolean isError) {
        if (isError)
            Log.e("MessageListener", message);
        else
            Log.i("MessageListener", message);
    }

}
