/*
 * Records mono or stereo microphone audio into a WAV file. start truncates dir/name, reserves a
 * 44-byte header, opens and starts an AudioRecord, and only then sets recording and calls onStart
 * on the caller's thread. A worker thread appends each buffer and calls onData with its byte count
 * and level until stop clears recording. It then writes the header, closes the file, releases the
 * AudioRecord and calls onStop on that thread.
 */
package core.media.recorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone on its own thread into dir/name. Stands for the voice recorder library
 * the app used (its MP3 encoder is not available): the file holds the PCM samples as WAV.
 */
public class Recorder {

    public interface RecorderListener {
        void onStart();

        void onData(int bufferReadSize, double dbVolume);

        void onStop();
    }

    private final int sampleRate;
    private final int channels;
    private final AudioEncoding encoding;
    private RecorderListener listener;
    /**
     * Cleared by stop on the caller's thread or by the worker on a write error; volatile so the
     * worker's loop sees the change.
     */
    private volatile boolean recording;
    private Thread thread;

    public Recorder(int sampleRate, int channels, AudioEncoding encoding) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.encoding = encoding;
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    @SuppressLint("MissingPermission")
    public void start(String dir, String name) throws IOException {
        new File(dir).mkdirs();
        final RandomAccessFile out = new RandomAccessFile(new File(dir, name), "rw");
        final AudioRecord record;
        final byte[] buffer;
        try {
            out.setLength(0);
            // Zeros hold the header's place until the data length is known.
            out.write(new byte[44]);
            int config = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, config, encoding.getFormat()), 2048);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, config, encoding.getFormat(), size);
            buffer = new byte[size];
            try {
                record.startRecording();
            } catch (RuntimeException e) {
                // The outer catch then closes the file, so a failed start leaves neither the
                // recorder nor the file open.
                record.release();
                throw e;
            }
        } catch (IOException | RuntimeException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        recording = true;
        if (listener != null) listener.onStart();
        thread = new Thread(() -> {
            try {
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // Zero or a negative error code writes nothing and the loop reads again.
                    if (read <= 0) continue;
                    out.write(buffer, 0, read);
                    if (listener != null) listener.onData(read, volume(buffer, read));
                }
                // Reached only when the loop ends normally; after a write error the file is closed
                // without a header.
                writeHeader(out);
            } catch (IOException e) {
                recording = false;
            } finally {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                record.stop();
                record.release();
                if (listener != null) listener.onStop();
            }
        });
        thread.start();
    }

    public void stop() {
        recording = false;
        try {
            // Waits at most 2 s, so the header and onStop may still be pending when this returns.
            if (thread != null) thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static double volume(byte[] pcm, int length) {
        long sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian 16-bit samples; the short cast keeps the sign carried by the high
            // byte.
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) s * s;
        }
        double mean = length < 2 ? 0 : sum / (length / 2.0);
        // Mean square in decibels: samples all at 1000 give a mean square of 1000000 and 60 dB;
        // silence gives 0.
        return mean > 0 ? 10 * Math.log10(mean) : 0;
    }

    private void writeHeader(RandomAccessFile out) throws IOException {
        long dataLength = out.length() - 44;
        int blockAlign = channels * encoding.getBytesPerSample();
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each field is byte-reversed to the little-endian
        // order WAV uses; this RIFF size is the file length minus 8.
        out.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        // Byte rate: 16000 Hz mono 16-bit audio has blockAlign 2 and 32000 bytes per second.
        out.writeInt(Integer.reverseBytes(sampleRate * blockAlign));
        out.writeShort(Short.reverseBytes((short) blockAlign));
        out.writeShort(Short.reverseBytes((short) (8 * encoding.getBytesPerSample())));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
