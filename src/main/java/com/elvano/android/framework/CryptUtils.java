/*
 * Encodes bytes as a single line of Base64, with no line breaks.
 */
package com.elvano.android.framework;

import android.util.Base64;

public class CryptUtils {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
