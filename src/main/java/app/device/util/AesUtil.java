/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as upper-case hex. Both directions build the key with buildKey and make a new cipher
 * on each call. Any cipher or encoding failure is printed and becomes null instead of an
 * exception, so callers must check the result.
 */
package app.device.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Adds 256 to negative bytes to map them onto 0..255, so -1 becomes 255 and is written
            // as ff.
            if (digital < 0) {
                digital += 256;
            }
            // Pads values below 16 so each byte gives exactly two digits, so 10 becomes 0a and,
            // after upper-casing, 0A.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * Pads the key text with '0' characters or cuts it to 32 characters. For example, "abc"
     * becomes "abc" followed by 29 zeros, which as ASCII is 32 bytes, an AES-256 key. A null key
     * is treated as empty and gives 32 zeros.
     */
    public static SecretKeySpec buildKey(String key) {
        byte[] enCodeFormat = null;
        String keys = key == null ? "" : key;

        StringBuffer sb = new StringBuffer(32);
        sb.append(keys);

        while (sb.length() < 32) {
            sb.append("0");
        }

        if (sb.length() > 32) {
            sb.setLength(32);
        }

        try {
            enCodeFormat = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        // 生成加密密钥
        return new SecretKeySpec(enCodeFormat, "AES");
    }
    public static String decryptWithDefaultKey(String str) {
        // Both default methods use the same fixed key string, so their outputs round-trip.
        return decryptHex(str,"YOUR_AES_KEY");
    }

    public static String decryptHex(String str_hex, String key) {
        byte[] bs_hex = null;
        try {
            // Text that is not valid hex makes the parse throw and leaves bs_hex null. The cipher
            // call then fails inside decryptBytes's try, so this method returns null.
            bs_hex = hexToBytes(str_hex);


        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bs_aes = decryptBytes(bs_hex, key);
        if (null == bs_aes) {
            return null;
        }

        try {
            return new String(bs_aes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        return null;
    }
    /**
     * AES，解密
     */
    public static byte[] decryptBytes(byte[] bs_aes, String key) {

        try {
            SecretKeySpec secretKey = buildKey(key);
            //创建密码器实例
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // ECB takes no IV, so init needs only the key, and the same plaintext and key always
            // give the same ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(bs_aes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String encryptWithDefaultKey(String str) {
        return encryptString(str,"YOUR_AES_KEY");
    }

    /**
     * AES，加密
     */
    public static String encryptString(String str, String key) {
        byte[] bs_str = null;
        try {
            bs_str = str.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] bs_aes = encryptBytes(bs_str, key);

        return bytesToHex(bs_aes);
    }

    /**
     * AES加密
     */
    public static byte[] encryptBytes(byte[] bs_str, String key) {

        try {
            SecretKeySpec secretKey = buildKey(key);
            //创建密码器实例
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(bs_str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Null or one-character input gives an empty array. An odd length drops the last digit, so
     * "abc" yields the single byte 0xAB.
     */
    public static byte[] hexToBytes(String hex){
        if(hex == null || hex.length() < 2){
            return new byte[0];
        }else {
            hex = hex.toLowerCase();
            byte[] result = new byte[hex.length() / 2];
            for (int i = 0; i < result.length; i++) {
                String t = hex.substring(0+i*2,2+i*2);
                result[i] = (byte) (Integer.parseInt(t,16)&0xFF);
            }
            return result;
        }
    }

}
