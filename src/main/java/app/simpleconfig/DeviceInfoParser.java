/*
 * Decodes a device's reply bytes into a DeviceInfo. It reads a big-endian length field, then
 * optional fields in a fixed order, and each field is guarded both by that length and by the bytes
 * actually present. Only MAC, IP and name are stored; status, device type and the PIN flag are
 * only logged.
 */
package app.simpleconfig;

import android.util.Log;

import java.nio.charset.StandardCharsets;

public class DeviceInfoParser {
    
    public static DeviceInfo parse(byte[] Data) {
        int index = 0;
        byte status;
        int extraInfoLen;
        // At least nine bytes are needed: one skipped leading byte, two length bytes and six MAC
        // bytes. Shorter or null input yields null.
        if (Data == null || !hasBytes(Data, 2, 6)) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();

        //[1][2]状态信息长度
        extraInfoLen = (Data[++index] << 8 & 0xFF00) | (Data[++index] & 0x00FF);

        //MAC地址
        byte[] values = new byte[6]; //保存mac地址的字节数组
        System.arraycopy(Data, index + 1 , values, 0, 6);
        index += 6;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // A negative byte formats as unsigned, so -1 becomes "ff".
            sb.append(String.format("%02x", values[i]));
            if (i < 5) {
                sb.append(":");
            }
        }
        Log.d("AAA", "MAC地址为 : " + sb);
        deviceInfo.setMAC_ADD(String.valueOf(sb));

        //status
        if (extraInfoLen >= 7 && hasBytes(Data, index, 1)) {
            status = Data[++index];
            Log.d("AAA", "status : " + String.format("Status: %02x", status));
        }

        //device type
        if (extraInfoLen >= 9 && hasBytes(Data, index, 2)) {
            sb = new StringBuilder();
            values = new byte[2];
            System.arraycopy(Data, index + 1 , values, 0, 2);
            index += 2;
            for (int i = 0; i < 2; i++) {
                sb.append(String.format("%02x", values[i]));
            }
            Log.d("AAA", "deviceTypeS : " + sb);
        }

        //IP地址
        String ip = "";
        if (extraInfoLen >= 13 && hasBytes(Data, index, 4)) {
            values = new byte[4];
            System.arraycopy(Data, index + 1 , values, 0, 4);
            index += 4;
            ip = String.format("%d.%d.%d.%d",
                    values[0] & 0xFF,
                    values[1] & 0xFF,
                    values[2] & 0xFF,
                    values[3] & 0xFF
            );
            Log.d("AAA", "IP地址为 : " + ip);
        }
        deviceInfo.setIP(ip);

        //名字
        String name = "";
        if (extraInfoLen >= 77 && hasBytes(Data, index, 64)) {
            values = new byte[64];
            System.arraycopy(Data, index + 1 , values, 0, 64);
            index += 64;
            // The name is decoded as UTF-8, trimmed and stored as the UUID; if the length field is
            // below 77 it stays empty.
            name = new String(values, StandardCharsets.UTF_8);
            name = name.trim();
            Log.d("AAA", "Name为 : " + name);
        }
        deviceInfo.setUUID(name);

        //use pin code or not
        if (extraInfoLen >= 78 && hasBytes(Data, index, 1)) {
            Log.d("AAA", "Use PIN or NOT : " + (Data[++index] > 0));
        }

        return deviceInfo;
    }

    private static boolean hasBytes(byte[] data, int index, int count) {
        // True when bytes index+1 through index+count exist; the long cast keeps the sum from
        // overflowing.
        return index >= 0 && count >= 0 && (long) index + count < data.length;
    }
}
