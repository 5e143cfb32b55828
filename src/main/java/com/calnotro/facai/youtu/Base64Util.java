/*
 * Gives callers the whole encoding as one String in a single call, so the signature code never
 * deals with line separators itself.
 */
package com.calnotro.facai.youtu;

import android.util.Base64;

/**
 * Base64 for the request signature: standard alphabet with padding and no line breaks, because the
 * result goes into a single HTTP header line.
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
