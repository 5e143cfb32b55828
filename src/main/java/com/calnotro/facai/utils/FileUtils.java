/*
 * Keeps each text data file in two places: the app's files directory holds versions saved at run
 * time, and the assets hold the version shipped in the package. readAsset always prefers the saved
 * copy. saveTextFile writes a temp file and then renames it over the target, so the saved name
 * never holds half-written text.
 */
package com.calnotro.facai.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * @Description 文本数据文件：服务器下发的新版本存到应用私有目录，覆盖安装包assets里的同名初始版本
 */
public class FileUtils {

    /**
     * 读取名为name的文本：先读saveTextFile保存的版本，没有时读assets里的同名文件；都没有返回null
     *
     * @param context
     * @param name
     * @return
     */
    public static String readAsset(Context context, String name) {
        File saved = new File(context.getFilesDir(), name);
        // A saved copy that fails to read is logged, and the assets copy is tried instead of
        // returning null.
        if (saved.isFile()) {
            try {
                return readAll(new FileInputStream(saved));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            return readAll(context.getAssets().open(name));
        } catch (IOException e) {
            // assets里没有这个文件
            return null;
        }
    }

    /**
     * 把文本以UTF-8保存到应用私有目录(files/name)，先写临时文件再改名，避免写到一半留下坏文件
     *
     * @param context
     * @param name
     * @param text
     * @return 是否保存成功
     */
    public static boolean saveTextFile(Context context, String name, String text) {
        File target = new File(context.getFilesDir(), name);
        // The temp file sits in the same directory as the target, so the rename stays within one
        // file system.
        File temp = new File(context.getFilesDir(), name + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
            // The stream is cleared after the explicit close, so the finally block does not close
            // it a second time.
            out = null;
            // A refused rename counts as a failed save, and the temp file is then left in place.
            return temp.renameTo(target);
        } catch (IOException e) {
            e.printStackTrace();
            // When a write fails, the partial temp file is deleted and any earlier saved version
            // stays untouched.
            temp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads 8 KB chunks until read returns -1, then decodes all the bytes at once, so a
            // multi-byte UTF-8 character split across two chunks stays whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed on every path, so callers hand in a freshly opened stream and
            // never close it themselves.
            in.close();
        }
    }
}
