/*
 * Converts text to and from Base64 through UTF-8 bytes. Encoding produces one unwrapped line.
 */
package com.elvano.bcore.utils;

import android.util.Base64;

import com.elvano.android.framework.CryptUtils;

import java.nio.charset.StandardCharsets;

public class EncryptUtils {

    public static String toBase64fromString(String text) {
        // The text must be non-null; nothing here catches the resulting exception.
        return CryptUtils.base64Encode(text.getBytes(StandardCharsets.UTF_8));
    }

    // 不是Base64时返回null
    public static String deBase64fromString(String text) {
        try {
            // Input that is not valid Base64 throws and becomes null. Decoded bytes that are not
            // valid UTF-8 come back with replacement characters rather than null.
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
