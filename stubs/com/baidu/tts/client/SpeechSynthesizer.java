package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu TTS's SpeechSynthesizer (a vendor engine no registry serves): it reports the
 * synthesis and speech callbacks for the text it is given, with silent 16 kHz 16-bit PCM (100 ms
 * a character) as the audio. Progress counts characters.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "HIGH_SPEED_SYNTHESIZE";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_EMPTY_TEXT = -2;
    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private TtsMode mode;
    private int next;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * This always returns 0 and keeps only the mode, whereas Baidu's initTts checks the app id and
     * keys and can return an error code.
     */
    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }

    public int speak(String text) {
        return speak(text, String.valueOf(next++));
    }

    public int speak(String text, String utteranceId) {
        return run(text, utteranceId, true);
    }

    public int synthesize(String text) {
        return synthesize(text, String.valueOf(next++));
    }

    public int synthesize(String text, String utteranceId) {
        return run(text, utteranceId, false);
    }

    /**
     * Every callback fires on the caller's thread before speak or synthesize returns, whereas
     * Baidu's engine synthesizes and calls back asynchronously from its own threads.
     */
    private int run(String text, String id, boolean play) {
        if (listener == null) {
            return ERROR_NOT_INITIALIZED;
        }
        if (mode == null || text == null || text.isEmpty()) {
            int code = mode == null ? ERROR_NOT_INITIALIZED : ERROR_EMPTY_TEXT;
            listener.onError(id, new SpeechError(code, mode == null ? "engine not initialised" : "empty text"));
            return code;
        }
        listener.onSynthesizeStart(id);
        for (int i = 1; i <= text.length(); i++) {
            listener.onSynthesizeDataArrived(id, new byte[3200], i);
        }
        listener.onSynthesizeFinish(id);
        if (play) {
            listener.onSpeechStart(id);
            for (int i = 1; i <= text.length(); i++) {
                listener.onSpeechProgressChanged(id, i);
            }
            listener.onSpeechFinish(id);
        }
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    public void release() {
        mode = null;
    }
}
