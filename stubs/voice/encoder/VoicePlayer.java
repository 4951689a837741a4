package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for the sonic-wave encoder's VoicePlayer (a vendor library with a native part, not
 * served here), in Java. A text of hex digits becomes a tone sequence: a start tone (the 17th
 * frequency), one tone per digit (digit d is the d-th frequency; a digit equal to the one before
 * it is the 19th frequency, so each tone differs from its neighbour), and an end tone (the 18th).
 * Every tone lasts TONE_MS; the sequence is played through an AudioTrack on its own thread.
 */
public class VoicePlayer {
    public static final int TONE_MS = 50;
    public static final int START = 16;
    public static final int END = 17;
    public static final int REPEAT = 18;

    private final int sampleRate;
    private int[] freqs = new int[0];
    private VoicePlayerListener listener;
    private volatile boolean stopped;
    private Thread thread;

    public VoicePlayer(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /** The frequency of each tone for text. */
    public int[] tones(String text) {
        int[] out = new int[text.length() + 2];
        out[0] = freqs[START];
        int prev = -1;
        for (int i = 0; i < text.length(); i++) {
            int d = Character.digit(text.charAt(i), 16);
            if (d < 0) {
                throw new IllegalArgumentException("not a hex digit: " + text.charAt(i));
            }
            out[i + 1] = freqs[d == prev ? REPEAT : d];
            prev = d;
        }
        out[out.length - 1] = freqs[END];
        return out;
    }

    /** 16-bit mono PCM of the tone sequence for text. */
    public short[] pcm(String text) {
        int[] tones = tones(text);
        int n = sampleRate * TONE_MS / 1000;
        short[] out = new short[tones.length * n];
        for (int t = 0; t < tones.length; t++) {
            for (int i = 0; i < n; i++) {
                out[t * n + i] = (short) (Math.sin(2 * Math.PI * tones[t] * i / sampleRate) * 16000);
            }
        }
        return out;
    }

    public synchronized void play(final String text, final int repeatCount, final int repeatDelay) {
        stop();
        stopped = false;
        final short[] data = pcm(text);
        thread = new Thread(() -> {
            VoicePlayerListener l = listener;
            if (l != null) {
                l.onPlayStart(this);
            }
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, data.length * 2, AudioTrack.MODE_STATIC);
            try {
                track.write(data, 0, data.length);
                for (int r = 0; r < repeatCount && !stopped; r++) {
                    if (r > 0) {
                        Thread.sleep(repeatDelay);
                        track.stop();
                        track.reloadStaticData();
                    }
                    track.play();
                    Thread.sleep((long) data.length * 1000 / sampleRate);
                }
            } catch (InterruptedException | IllegalStateException ignored) {
                // stopped
            } finally {
                track.release();
            }
            if (l != null) {
                l.onPlayEnd(this);
            }
        }, "VoicePlayer");
        thread.start();
    }

    public synchronized void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }
}
