/*
 * Lists three bitmap decode format choices and makes PREFER_RGB_565 the shared default.
 */
package app.bitmap;

public enum DecodeFormat {

    @Deprecated
    ALWAYS_ARGB_8888,
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
