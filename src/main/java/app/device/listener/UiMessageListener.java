/*
 * Extends the speech listener to also send events to a Handler: each log line becomes a message
 * with what 0 and the text plus a newline, synthesis data arrival becomes what 2 and playback
 * progress what 1, both with the progress in arg1. A null handler leaves only the Logcat output.
 */
package app.device.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 该类作用是把合成和回调的信息发送到UI和控制台。
 */

public class UiMessageListener extends SpeechMessageListener {

    public Handler handler;

    public UiMessageListener(Handler handler) {
        super();
        this.handler = handler;
    }

    /*
     * 实现输出信息方式
     */
    @Override
    public void log(String message, boolean isError) {
        postMessage(message, isError, 0);
    }

    public void postMessage(String message, boolean isError, int what) {
        // Keeps the parent's Logcat output before the Handler copy.
        super.log(message, isError);
        if (handler != null) {
            Message m = Message.obtain();
            m.what = what;
            m.obj = message + "\n";
            handler.sendMessage(m);
            Log.i("UiMessageListener", message);
        }
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audio,
                                        int progress) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, progress, 0));
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, progress, 0));
        }
    }
}
