/*
 * Makes a TtsPlayer from a context, TtsConfig and handler.
 */
package app.device.core.api;

import android.content.Context;
import android.os.Handler;

import app.device.api.TtsConfig;

public class TtsFactory {

    public static TtsPlayer create(Context context, TtsConfig config, Handler handler) {
        return new TtsPlayer(context, config, handler);
    }
}
