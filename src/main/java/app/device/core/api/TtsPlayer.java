/*
 * Sets up the speech engine from a TtsConfig and wraps speaking, stopping and releasing it. The
 * ready flag records whether initialization succeeded and gates speak.
 */
package app.device.core.api;

import android.content.Context;
import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

import app.device.api.TtsConfig;

/**
 * Reads text aloud with the speech engine, set up from a TtsConfig.
 */
public class TtsPlayer {

    public SpeechSynthesizer synthesizer;
    public Handler handler;
    public boolean ready;

    public TtsPlayer(Context context, TtsConfig config, Handler handler) {
        this.handler = handler;
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(config.getListener());
        synthesizer.setAppId(config.getAppId());
        synthesizer.setApiKey(config.getAppKey(), config.getAppSecret());
        // Extra engine parameters are optional; with a null map none are set.
        if (config.getParams() != null) {
            for (Map.Entry<String, String> e : config.getParams().entrySet()) {
                synthesizer.setParam(e.getKey(), e.getValue());
            }
        }
        // initTts returns 0 on success; any other result leaves the player unable to speak.
        ready = synthesizer.initTts(config.getMode()) == 0;
    }

    /** Returns the engine's result code (0 when the text was taken). */
    public int speak(String text) {
        if (!ready) {
            // Returns the engine's own not-initialized code instead of calling it.
            return SpeechSynthesizer.ERROR_NOT_INITIALIZED;
        }
        return synthesizer.speak(text);
    }

    public void stop() {
        synthesizer.stop();
    }

    public void release() {
        synthesizer.release();
        // Cleared after release, so a later speak returns the not-initialized code.
        ready = false;
    }
}
