package app.voice.send;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import voice.encoder.VoicePlayer;

/** Sonic-wave provisioning: the tones played must carry the SSID the user picked. */
public class VoiceSenderTest {

    /** Goertzel power of one frequency over a window of samples. */
    private static double power(short[] pcm, int from, int n, int freq, int rate) {
        double k = 2 * Math.cos(2 * Math.PI * freq / rate), s1 = 0, s2 = 0;
        for (int i = from; i < from + n; i++) {
            double s = pcm[i] + k * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - k * s1 * s2;
    }

    /** Hears the tone sequence back into the hex text it was made from. */
    private static String hear(short[] pcm) {
        int rate = VoiceSender.sampleRate, n = rate * VoicePlayer.TONE_MS / 1000;
        StringBuilder sb = new StringBuilder();
        int prev = -1;
        for (int t = 0; t * n < pcm.length; t++) {
            int best = 0;
            for (int f = 1; f < VoiceSender.frequencies.length; f++) {
                if (power(pcm, t * n, n, VoiceSender.frequencies[f], rate)
                        > power(pcm, t * n, n, VoiceSender.frequencies[best], rate)) {
                    best = f;
                }
            }
            if (best == VoicePlayer.REPEAT) {
                best = prev;
            }
            if (best < 16) {
                sb.append(Character.forDigit(best, 16));
                prev = best;
            }
        }
        return sb.toString();
    }

    @Test
    public void tonesDecodeBackToTheSsid() throws Exception {
        String content = VoiceSender.encode("Home-5G", "aa:bb", "pass1234-42");
        String heard = hear(VoiceSender.createPlayer().pcm(content));
        assertEquals(content, heard);
        // "e0", then the SSID length (5 bits, less one) and the password length (4 bits, less one)
        int ssidLen = ((Character.digit(heard.charAt(2), 16) & 1) << 4 | Character.digit(heard.charAt(3), 16)) + 1;
        int passLen = Character.digit(heard.charAt(4), 16) + 1;
        int at = 5 + 2 * passLen;
        ByteArrayOutputStream ssid = new ByteArrayOutputStream();
        for (int i = 0; i < ssidLen; i++) {
            ssid.write(Integer.parseInt(heard.substring(at + 2 * i, at + 2 * i + 2), 16));
        }
        assertEquals("Home-5G", ssid.toString("GBK"));
    }
}
