/*
 * Loads an RSA public key from Base64 X.509 text and encrypts byte ranges with it using PKCS#1
 * v1.5 padding.
 */
package com.elvano.bcore.utils;

import android.util.Base64;

import com.elvano.bcore.base.BCoreLog;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class UesUtils {

    // Base64 的 X.509 公钥，解析失败时返回null
    public static PublicKey getPublicKeyFromBase64String(String key) {
        try {
            // Invalid Base64 or a key that is not RSA ends in the catch, which logs a warning and
            // returns null.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            BCoreLog.w("公钥解析失败: " + e);
            return null;
        }
    }

    /**
     * One call encrypts at most the key size in bytes minus 11. A 2048-bit key takes up to 245
     * input bytes and gives 256 output bytes, so longer data must be split by the caller. Failures
     * are thrown to the caller.
     */
    public static byte[] encryptRSAEx(byte[] data, int offset, int length, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data, offset, length);
    }
}
