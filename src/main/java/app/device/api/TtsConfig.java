/*
 * Holds the settings for a Baidu TTS speech synthesizer: app id, key and secret, the TtsMode,
 * extra string parameters and a synthesizer listener. It is built either empty or through the full
 * constructor, and each getter returns the stored field as is.
 */
package app.device.api;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class TtsConfig {

    public String appId, appKey, appSecret;

    public TtsMode mode;

    /**
     * The caller's map is stored by reference, so changes made after construction show through
     * getParams.
     */
    public Map<String, String> params;

    public SpeechSynthesizerListener listener;

    /**
     * Leaves every field null until it is assigned directly.
     */
    public TtsConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public TtsMode getMode() {
        return mode;
    }

    public TtsConfig(String appId, String appKey, String appSecret, TtsMode mode,
                     Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.mode = mode;
        this.params = params;
        this.listener = listener;
    }
}
