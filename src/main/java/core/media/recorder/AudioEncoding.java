/*
 * Pairs a sample encoding with its AudioFormat constant and its bytes per sample; Recorder uses
 * the first to open AudioRecord and the second for the WAV header.
 */
package core.media.recorder;

import android.media.AudioFormat;

/** PCM sample format of the recorder. */
public enum AudioEncoding {
    PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT, 2);

    private final int format;
    private final int bytesPerSample;

    AudioEncoding(int format, int bytesPerSample) {
        this.format = format;
        this.bytesPerSample = bytesPerSample;
    }

    public int getFormat() { return format; }

    public int getBytesPerSample() { return bytesPerSample; }
}
