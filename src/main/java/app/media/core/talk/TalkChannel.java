/*
 * Records mono 16-bit PCM from the microphone at the rate of the given SamplingFrequencyType and
 * pushes each block it reads to the shared MediaControl instance, tagged with the agreement type.
 * The loop ends on close() or when the thread is interrupted. run() is meant for its own thread. A
 * RuntimeException while opening or reading reports -1 to the error listener if one is set, and
 * the recorder is released whenever it was created.
 */
package app.media.core.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsania.avlib.basemedia.MediaControl;

import app.media.stream.audio.AudioConfig;
import lib.framework.core.callback.ValueCallBack;

/**
 * Talk to a device: run on a thread, it reads the microphone (mono 16-bit at the device's rate)
 * and pushes each block to MediaControl until close(). If the microphone cannot be opened (no
 * permission) the error listener gets -1.
 */
public class TalkChannel implements Runnable {

    private final int sampleRate;
    private final MediaControl.AgreementType agreementType;
    private ValueCallBack<Integer> errorListener;
    private volatile boolean running = true;

    public TalkChannel(Context context, AudioConfig.SamplingFrequencyType type, MediaControl.AgreementType agreementType) {
        this.sampleRate = type.getRate();
        this.agreementType = agreementType;
    }

    public void setErrorListener(ValueCallBack<Integer> errorListener) {
        this.errorListener = errorListener;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        // The buffer is at least 640 bytes, also when getMinBufferSize returns a negative error
        // code; at 16000 Hz, 640 bytes hold 320 samples, which is 20 ms.
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 640);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // A recorder that could not open the microphone is built without throwing, so its
            // state is checked here to reach the -1 path.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone");
            }
            record.startRecording();
            byte[] buffer = new byte[size];
            while (running && !Thread.currentThread().isInterrupted()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read > 0) {
                    MediaControl.getInstance().pushAudioData(buffer, read, agreementType, 0);
                }
            }
        } catch (RuntimeException e) {
            if (errorListener != null) errorListener.onReceiveValue(-1);
        } finally {
            if (record != null) record.release();
        }
    }

    public void close() {
        running = false;
    }
}
