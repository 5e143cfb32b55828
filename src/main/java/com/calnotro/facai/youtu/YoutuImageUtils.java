/*
 * Builds a signed request token and converts images between files, Bitmaps and base64 strings. The
 * signer formats the app and user parameters as a query-like plaintext, computes its HMAC-SHA1
 * with HmacSha1Util, prepends the digest to the plaintext bytes and base64-encodes the result. The
 * image helpers are used by the activity: encodeFileToBase64 for uploads and decodeBase64Bitmap
 * for returned pictures.
 */
package com.calnotro.facai.youtu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class YoutuImageUtils {

    /**
     * Appends the token to the caller's buffer and returns 0, or returns -1 when secretId or
     * secretKey is blank and -2 when userid exceeds 64 characters; no bucket is passed.
     */
    public static int buildRequest(String appId, String secretId, String secretKey, long expired,
                                   String userid, StringBuffer buffer) {
        return buildSignedRequest(appId, secretId, secretKey, expired, userid, null, buffer);
    }

    private static int buildSignedRequest(String appId, String secretId, String secretKey,
                                          long expired, String userid, String bucket,
                                          StringBuffer buffer) {

        if (YoutuImageUtils.isBlankOrNull(secretId)
            || YoutuImageUtils.isBlankOrNull(secretKey)) {
            return -1;
        }

        if (!YoutuImageUtils.isBlankOrNull(userid)) {
            if (userid.length() > 64)
                return -2;
        }
        else
            userid = "";
        // t is whole seconds since the epoch, while expired is copied into e unchanged.
        long now = System.currentTimeMillis() / 1000;
        int rdm = Math.abs(new Random().nextInt());

        // For example, appId "1", secretId "k", expired 0, now 100, rdm 7 and an empty userid give
        // "a=1&k=k&e=0&t=100&r=7&u=".
        String plainText =
                "a=" + appId + "&k=" + secretId + "&e=" + expired + "&t=" + now +
                "&r=" + rdm + "&u=" + userid;
        byte[] hmacdigest = signHmac(plainText, secretKey);

        // signature is the HMAC digest followed by the plain text, then encoded
        byte[] all = new byte[hmacdigest.length + plainText.getBytes().length];
        // An HMAC-SHA1 digest is 20 bytes, so the plaintext bytes start at offset 20 of the
        // combined array.
        System.arraycopy(hmacdigest, 0, all, 0, hmacdigest.length);
        System.arraycopy(plainText.getBytes(), 0, all, hmacdigest.length,
                         plainText.getBytes().length);
        // The buffer is appended to, not cleared, so a reused buffer keeps its earlier content.
        buffer.append(Base64Util.encode(all));
        return 0;
    }

    /**
     * Returns null instead of throwing when the Mac cannot be created or initialised.
     */
    private static byte[] signHmac(String plainText, String secretKey) {
        byte[] secretByteArray = null;
        try {
            secretByteArray = HmacSha1Util.hmacSha1(plainText, secretKey);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return secretByteArray;
    }

    public static boolean isBlankOrNull(String str) {
        // Whitespace-only text and the literal text "null" (after trimming) count as blank as well
        // as a real null.
        return str == null || str.trim().equals("") || str.trim().equals("null");
    }

    /**
     * 通过base64转位成图片
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        // The DEFAULT flag accepts the line breaks that encodeToString with DEFAULT inserts;
        // decodeByteArray returns null when the bytes are not an image.
        byte[] decode = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);

    }

    /**
     * 图片转成base64
     */

    public static String encodeBitmapToBase64(Bitmap bitmap) {
        String reslut = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Always re-encodes as JPEG at quality 100 whatever the source format was; a null
                // bitmap yields a null result.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the data afterwards.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT output wraps lines at 76 characters with newlines.
                reslut = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        }
        catch (IOException e) {
            reslut = "";
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                }
                catch (IOException ioe) {
                    reslut = "";
                }
            }
        }
        finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                }
                catch (IOException e) {
                    reslut = "";
                }
            }
        }

        return reslut;
    }

    /**
     * 图片路径转成base64
     */
    public static String encodeFileToBase64(String path) {

        // decodeFile returns null for a missing or undecodable file, which makes this method
        // return null.
        return encodeBitmapToBase64(BitmapFactory.decodeFile(path));
    }
}
