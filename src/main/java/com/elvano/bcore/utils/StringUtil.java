/*
 * Turns any object into text, with null becoming the empty string.
 */
package com.elvano.bcore.utils;

public class StringUtil {

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
