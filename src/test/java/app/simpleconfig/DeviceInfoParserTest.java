/*
 * Builds SimpleConfig reply bytes by hand and checks what DeviceInfoParser reads from them: MAC,
 * IP and name when the length field covers the whole body, only the MAC when it is short, and null
 * for data too short or missing.
 */
package app.simpleconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoParserTest {

    /** A SimpleConfig reply: flag, length, MAC, status, type, IP, 64-byte name, pin flag. */
    private static byte[] reply(int extraLen) {
        // The sizes fix the offsets: flag 0, length 1–2 (high byte first), MAC 3–8, status 9, type
        // 10–11, IP 12–15, name 16–79, pin flag 80, 81 bytes in all.
        byte[] data = new byte[1 + 2 + 6 + 1 + 2 + 4 + 64 + 1];
        data[1] = (byte) (extraLen >> 8);
        data[2] = (byte) extraLen;
        byte[] mac = {0x00, 0x1a, 0x2b, 0x3c, 0x4d, (byte) 0xef};
        System.arraycopy(mac, 0, data, 3, 6);
        data[9] = 1;
        data[12] = (byte) 192; data[13] = (byte) 168; data[14] = 1; data[15] = 23;
        byte[] name = "cam-42".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, data, 16, name.length);
        return data;
    }

    @Test
    public void readsMacIpAndNameOfAFullReply() {
        // 78 is the 81 bytes less the flag and the two length bytes.
        DeviceInfo info = DeviceInfoParser.parse(reply(78));
        assertEquals("00:1a:2b:3c:4d:ef", info.getMAC_ADD());
        assertEquals("192.168.1.23", info.getIP());
        assertEquals("cam-42", info.getUUID());
    }

    @Test
    public void shortLengthLeavesIpAndNameEmptyAndTooShortDataIsRefused() {
        // A length of 7 covers just the MAC and the status byte, so IP and name lie past it and
        // come back empty.
        DeviceInfo info = DeviceInfoParser.parse(reply(7));
        assertEquals("00:1a:2b:3c:4d:ef", info.getMAC_ADD());
        assertEquals("", info.getIP());
        assertEquals("", info.getUUID());
        assertNull(DeviceInfoParser.parse(new byte[8]));
        assertNull(DeviceInfoParser.parse(null));
    }
}
