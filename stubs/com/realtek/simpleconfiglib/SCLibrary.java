package com.realtek.simpleconfiglib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for Realtek's SimpleConfig library (a vendor jar no registry serves; the real one
 * broadcasts the Wi-Fi profile to a device on the LAN). Here one device answers: a second after
 * rtk_sc_start it reports itself on TreadMsgHandler (message 1: the discovery packet), a second
 * later it reports that it joined the network (message 6). Its MAC comes from the SSID it was
 * sent; its name, the device id, is "RTK" and the MAC's hex digits.
 */
public class SCLibrary {
    public static int TotalConfigTimeMs;
    public static int OldModeConfigTimeMs;
    public static int ProfileSendRounds;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;
    public static final int MSG_DISCOVERED = 1;
    public static final int MSG_CONFIGURED = 6;

    public Handler TreadMsgHandler;
    private String ssid = "";
    private String password = "";
    private String pin = "";
    private boolean profileBuilt;
    private byte[] mac;

    public int rtk_sc_init() {
        return 0;
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
    }

    public void WifiInit(Context context) {
    }

    public void rtk_sc_reset() {
        rtk_sc_stop();
        ssid = "";
        password = "";
        pin = "";
        profileBuilt = false;
        mac = null;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid == null ? "" : ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_build_profile() {
        profileBuilt = !ssid.isEmpty();
    }

    public void rtk_sc_start() {
        if (!profileBuilt || TreadMsgHandler == null) {
            return;
        }
        mac = macFor(ssid);
        TreadMsgHandler.sendMessageDelayed(Message.obtain(TreadMsgHandler, MSG_DISCOVERED, packet()), 1000);
        TreadMsgHandler.sendEmptyMessageDelayed(MSG_CONFIGURED, 2000);
    }

    public void rtk_sc_stop() {
        if (TreadMsgHandler != null) {
            TreadMsgHandler.removeMessages(MSG_DISCOVERED);
            TreadMsgHandler.removeMessages(MSG_CONFIGURED);
        }
    }

    /** Adds the device that joined, with keys MAC, Name and IP. */
    public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> out) {
        if (mac == null) {
            return;
        }
        HashMap<String, Object> sta = new HashMap<>();
        sta.put("MAC", macText(":"));
        sta.put("Name", name());
        sta.put("IP", ip());
        out.add(sta);
    }

    private static byte[] macFor(String ssid) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(ssid.getBytes(StandardCharsets.UTF_8));
            byte[] m = new byte[6];
            System.arraycopy(h, 0, m, 0, 6);
            m[0] = (byte) ((m[0] & 0xFC) | 0x02); // locally administered, unicast
            return m;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String macText(String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(i > 0 ? sep : "").append(String.format("%02x", mac[i]));
        }
        return sb.toString();
    }

    private String name() {
        return "RTK" + macText("").toUpperCase();
    }

    private String ip() {
        return "192.168.1." + (2 + (mac[5] & 0xFF) % 250);
    }

    /** [0] flag, [1..2] info length, [3..8] MAC, status, 2-byte type, 4-byte IP, 64-byte name. */
    private byte[] packet() {
        byte[] p = new byte[3 + 6 + 1 + 2 + 4 + 64];
        int len = p.length - 3;
        p[1] = (byte) (len >> 8);
        p[2] = (byte) len;
        System.arraycopy(mac, 0, p, 3, 6);
        p[9] = 1;
        String[] ip = ip().split("\\.");
        for (int i = 0; i < 4; i++) {
            p[12 + i] = (byte) Integer.parseInt(ip[i]);
        }
        byte[] n = name().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, p, 16, Math.min(n.length, 64));
        return p;
    }
}
