package com.galsania.locklib.smartlock;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the lock library's SmartLockNative (a vendor native cipher no registry serves):
 * the temporary password is derived from its inputs with HMAC-SHA256 keyed by the lock password,
 * as a decimal number of at most 10 digits (callers pad it to 10).
 */
public class SmartLockNative {
    public static String SmartLock_CRYPTkey(String password, int length, long timeSeconds) {
        return derive(password, length + ":" + timeSeconds);
    }

    /** key: the limit key the caller built, which carries the lock password and the limits. */
    public static String SmartLock_CRYPTkey_Limit(String key) {
        return derive(key, "limit");
    }

    private static String derive(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacSHA256"));
            byte[] h = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            long v = 0;
            for (int i = 0; i < 8; i++) {
                v = (v << 8) | (h[i] & 0xFF);
            }
            return Long.toString(Long.remainderUnsigned(v, 10_000_000_000L));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }
}
