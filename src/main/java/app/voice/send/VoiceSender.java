/*
 * Turns SSID, BSSID, password and PIN into a string of hex-digit characters and plays it as tones
 * through a shared static VoicePlayer. send joins password and PIN, checks the total length,
 * encodes the text and plays it. stop halts playback, while release also drops the player so the
 * next send builds a new one.
 */
package app.voice.send;

import java.io.UnsupportedEncodingException;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class VoiceSender {
    public static final char[] hexDigits = new char[]{'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    public static void release() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    public static VoicePlayer player;

    static {
    }

    public static int sampleRate = 44100;
    public static int[] frequencies = new int[19];
    public static int baseFrequency = 4000;
    static {
        // Nineteen tones from 4000 Hz in 150 Hz steps, the last at 6700 Hz.
        for ( int i = 0; i < frequencies.length; i++)
            frequencies[i] = baseFrequency + i * 150;
    }

    /**
     * 播放重复次数
     */
    public static int repeatCount = 1;

    /**
     * 播放重复间的时间间隔
     */
    public static int repeatDelay = 1000;

    public static String encode( String ssid, String BSSID, String pass) throws UnsupportedEncodingException {
        byte[] ssidBuff = ssid.getBytes("GBK"); // 尽可能转成字节码数组
        byte[] BssidBuff = BSSID.getBytes("GBK"); // 尽可能转成字节码数组
        byte[] PassBuff = pass.getBytes("GBK"); // 尽可能转成字节码数组
        // Room for three header characters, two per input byte and four more.
        byte[] buff = new byte[3 + 2 * (ssidBuff.length + PassBuff.length + BssidBuff.length) + 4];
        int ssidLen = ssidBuff.length - 1;
        // A 4-byte SSID gives ssidLen 3, so '2' then '3'; a 20-byte SSID gives 19 = 0x13, so '3'
        // then '3'.
        buff[0] = (byte) hexDigits[(0x10 & ssidLen) >> 4 | 0x2]; // SSID 长度减 1 的第 4 位，并置标志位 0x2，以十六进制字符表示
        buff[1] = (byte) hexDigits[0x0F & ssidLen]; // SSID 长度减 1 的低 4 位
        buff[2] = (byte) hexDigits[0x0F & (PassBuff.length - 1)]; // 密码长度减 1 的低 4 位
        // 依次编码密码、SSID、BSSID，length 为已写入的长度
        int length = 3 + DataEncoder.encodeData(PassBuff, buff, 3);
        length += DataEncoder.encodeData(ssidBuff, buff, length);
        length += DataEncoder.encodeData(BssidBuff, buff, length);
        // The result is "e0" followed by the length characters written into buff.
        byte[] contentData = new byte[length + 2]; // 以 "e0" 开头
        contentData[0] = (byte) hexDigits[14];
        contentData[1] = (byte) hexDigits[0];
        System.arraycopy(buff, 0, contentData, 2, length);
        return new String(contentData);
    }

    public static VoicePlayer createPlayer() {
        player = new VoicePlayer(sampleRate);
        player.setFreqs(frequencies);
        return player;
    }

    /**
     * 将 SSID、BSSID、密码和 PIN 编码后以声波播放
     */
    public static void send( String ssid, String BSSID, String password, String pin, VoicePlayerListener listener) throws UnsupportedEncodingException {
        if (player == null)
            player = createPlayer();
        String strPin = password + "-" + pin;
        // This counts characters, not GBK bytes, and the password counts twice, alone and inside
        // strPin: SSID 10, BSSID 17, password 8 and PIN 4 give 10+17+8+13 = 48, which is within
        // 70.
        int length = ssid.length() + BSSID.length() + password.length() + strPin.length();
        if (length > 70)
            throw new IllegalArgumentException("The total length of the parameter is too long");
        // A null listener keeps the one set earlier.
        if ( listener != null)
            player.setListener(listener);
        String contentStr = encode( ssid, BSSID, strPin); // 编码
        player.play(contentStr, repeatCount, repeatDelay);
    }

    public static void stop() {
        if (player != null)
            player.stop();
    }
}
