/*
 * Turns a chosen photo into a bounded, upright image file, and reads files back as Base64 text.
 * compressImageToFile decodes twice: first only the bounds, to pick a power-of-two sample size,
 * then the sampled pixels. It then applies one matrix that both scales to the limits and rotates
 * by the EXIF angle from readRotation. Failures end in a missing output file or empty text rather
 * than an exception.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description 图片压缩与编码
 */
public class ImageUtils {

    /**
     * 读取uri指向的图片，等比缩小到不超过maxWidth×maxHeight(不放大)，按拍摄方向摆正后，以给定格式和质量
     * 写入path。总是返回path对应的File；读取或写入失败时该文件不存在，调用方用exists()判断。
     *
     * @param context
     * @param uri       content://或file://图片
     * @param maxWidth  最大宽度(像素)
     * @param maxHeight 最大高度(像素)
     * @param format    输出格式
     * @param quality   0-100
     * @param path      输出文件路径
     * @return
     */
    public static File compressImageToFile(Context context, Uri uri, float maxWidth, float maxHeight,
                                           Bitmap.CompressFormat format, int quality, String path) {
        File outFile = new File(path);
        // A null uri returns at once and leaves any existing file at path untouched.
        if (uri == null) {
            return outFile;
        }
        Bitmap bitmap = null;
        Bitmap scaled = null;
        try {
            // 先只读尺寸，算出2的幂次采样率，避免大图整张解码
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // A zero size means the bounds pass could not read an image, for example when the
            // stream was null, so nothing is written.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return outFile;
            }
            int sampleSize = 1;
            // Doubles the sample size only while the next halving still leaves both sides at or
            // above their limits. For example, 4000×3000 with limits 1000×1000 stops at 2 and
            // decodes 2000×1500.
            while (options.outWidth / (sampleSize * 2) >= maxWidth
                    && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            // A fresh Options clears inJustDecodeBounds, so the second decode returns real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return outFile;
            }

            int degree = readRotation(context, uri);
            // 旋转90/270度后宽高互换，按摆正后的宽高计算缩放比例
            boolean swap = degree == 90 || degree == 270;
            float w = swap ? bitmap.getHeight() : bitmap.getWidth();
            float h = swap ? bitmap.getWidth() : bitmap.getHeight();
            // Capping at 1 prevents enlarging. Continuing the example, min(1000/2000, 1000/1500) =
            // 0.5, which gives 1000×750.
            float scale = Math.min(1f, Math.min(maxWidth / w, maxHeight / h));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (degree != 0) {
                // The rotation follows the scale in the same matrix, so with 90 degrees the
                // 1000×750 result comes out as 750×1000.
                matrix.postRotate(degree);
            }
            // Filtering smooths the downscale. When the matrix changes nothing, createBitmap can
            // return bitmap itself, and the finally block checks for that.
            scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File parent = outFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(outFile);
            try {
                scaled.compress(format, quality, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with exceptions, so a picture too large to decode
            // ends in a missing file instead of a crash.
            e.printStackTrace();
            // Any partly written output is deleted, so exists() is false after every failure.
            outFile.delete();
        } finally {
            // Both bitmaps are freed on every path, since only the file leaves the method; scaled
            // is skipped when it is the same object as bitmap.
            if (scaled != null && scaled != bitmap) {
                scaled.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return outFile;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // A null stream gives a null bitmap; in the bounds pass the sizes then stay 0.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 读取EXIF方向，返回需要顺时针旋转的角度；读不到时为0
     */
    private static int readRotation(Context context, Uri uri) {
        InputStream in = null;
        try {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return 0;
                }
                exif = new ExifInterface(in);
            } else if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                // 读流的构造方法从Android 7才有，之前只能读本地文件
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            // Only the three pure rotations are mapped. Mirrored orientations and unknown values
            // fall to 0, so such images are written without rotation.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Any exception while reading EXIF counts as no rotation rather than failing the
            // compression.
            return 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 文件内容转成不换行的Base64字符串；文件为null或读取失败时返回空串
     *
     * @param file
     * @return
     */
    public static String fileToBase64(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length only sets the starting capacity; the buffer grows if more bytes
            // arrive.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // NO_WRAP leaves out line breaks, so the text fits in one request parameter; every 3
            // input bytes become 4 characters.
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            // An empty file also gives an empty string, so the result alone does not tell an empty
            // file from a failed read.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
