/*
 * Computes keyed HMAC digests with the JCA Mac API and returns them as lowercase hex, and
 * generates random keys for the same algorithms with KeyGenerator. Each public getter or encoder
 * passes one of the algorithm-name constants to a private worker. Errors are not thrown but
 * returned as the exception's text, as bytes for keys and as a string for digests, so the text and
 * a real result share one return type.
 */
package org.dalrodex.utils;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/* HMAC 加密算法 */
public class Hmac {
    /* 默认可选的加密算法 */
    public static final String KEY_MAC_SHA1 = "HmacSHA1";
    public static final String KEY_MAC_SHA2 = "HmacSHA256";
    public static final String KEY_MAC_SHA3 = "HmacSHA384";
    public static final String KEY_MAC_SHA5 = "HmacSHA512";
    public static final String KEY_MAC_MD5 = "HmacMD5";

    /* 获取默认可选的密钥 */
    public static byte[] getMd5Key() {
        return generateKeyBytes(KEY_MAC_MD5);
    }
    public static byte[] getSha1Key() {
        return generateKeyBytes(KEY_MAC_SHA1);
    }
    public static byte[] getSha2Key() {
        return generateKeyBytes(KEY_MAC_SHA2);
    }
    public static byte[] getSha3Key() {
        return generateKeyBytes(KEY_MAC_SHA3);
    }
    public static byte[] getSha5Key() {
        return generateKeyBytes(KEY_MAC_SHA5);
    }

    /**
     * 生成密码
     * @param   type    加密算法
     * @return  byte[]  密码, 异常则返回异常信息
     */
    private static byte[] generateKeyBytes(String type) {
        byte[] res = null;
        try {
            // Each call yields a fresh random key from the default KeyGenerator for that
            // algorithm.
            KeyGenerator keyGenerator = KeyGenerator.getInstance(type);
            SecretKey secretKey = keyGenerator.generateKey();
            res = secretKey.getEncoded();
        } catch (Exception e) {
            res = e.toString().getBytes();
        }
        return res;
    }


    public static String encodeMd5(byte[] data, byte[] key) {
        return encode(data, key, KEY_MAC_MD5);
    }
    public static String encodeSha1(byte[] data, byte[] key) {
        return encode(data, key, KEY_MAC_SHA1);
    }
    public static String encodeSha2(byte[] data, byte[] key) {
        return encode(data, key, KEY_MAC_SHA2);
    }
    public static String encodeSha3(byte[] data, byte[] key) {
        return encode(data, key, KEY_MAC_SHA3);
    }
    public static String encodeSha5(byte[] data, byte[] key) {
        return encode(data, key, KEY_MAC_SHA5);
    }

    private static String encode(byte[] data, byte[] key, String type) {
        String res = "";
        try {
            // The key bytes are used as given and wrapped for the chosen algorithm; the Mac is
            // then created from the key's algorithm name, which is type.
            SecretKey secretKey = new SecretKeySpec(key, type);
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            res = bytes2HexString(mac.doFinal(data));
        } catch (Exception e) {
            res = e.toString();
        }
        return res;
    }

    static String bytes2HexString(byte[] b) {
        StringBuilder res = new StringBuilder();
        String hex;
        int len = b.length;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and a single digit gets a
            // leading zero, so each byte becomes exactly two chars, e.g. {0x0A, -1} gives "0aff".
            hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                res.append("0");
            }
            res.append(hex);
        }
        return res.toString();
    }
}
