/*
 * Moves images and videos between the app and the device: JPEG files and fresh paths in the app
 * cache, inserts into the shared MediaStore gallery under an app subfolder, share intents built on
 * those gallery Uris, xUtils upload and download requests, and making downloaded files visible in
 * the gallery. createCacheFilePath and insertImage share the static sequence counter for unique
 * names. Gallery writes branch on Android 10: from there MediaStore gets a RELATIVE_PATH, before
 * it an absolute file in public storage. Failed writes delete what they created and report null or
 * false.
 */
package com.calnotro.facai.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calnotro.facai.App;
import com.calnotro.facai.http.CommonParamsBuilder;
import com.calnotro.facai.http.EmptyCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.x;

/**
 * @Description 缓存文件、相册保存、分享与图片上传
 */
public class MediaFileUtils {

    /**
     * 相册里保存图片的子目录名
     */
    private static final String ALBUM_DIR = "facai";

    /**
     * 列表缩略图在图片地址后附加的缩放参数(图片服务按宽度缩放，不认识该参数的服务器忽略它)
     */
    private static final String THUMBNAIL_QUERY = "x-oss-process=image/resize,w_300";

    /**
     * 同一毫秒内连续创建(如AbsTakePhotoActivity一次建两个)时保证文件名不同
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * 上传图片的请求；服务器按原文件名保存，之后以图片域名+文件名访问
     */
    @HttpRequest(builder = CommonParamsBuilder.class, path = "api/upload/image")
    public static class UploadFileParams extends RequestParams {
        /**
         * Multipart is switched on before the file is added so it travels as a form-data part
         * named "file".
         */
        public UploadFileParams(File file) {
            setMultipart(true);
            addBodyParameter("file", file);
        }
    }

    /**
     * 应用缓存目录下一个新的jpg文件路径(文件本身不创建)；优先外部缓存目录，无需存储权限
     *
     * @return
     */
    public static String createCacheFilePath() {
        // The external cache is null when shared storage is unavailable; the internal cache is the
        // fallback.
        File dir = App.getApp().getExternalCacheDir();
        if (dir == null) {
            dir = App.getApp().getCacheDir();
        }
        dir = new File(dir, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; names look like
        // IMG_<yyyyMMdd_HHmmss_SSS>_<n>.jpg, so two calls in one millisecond end in, say, _7 and
        // _8.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + "_" + sequence.incrementAndGet() + ".jpg").getAbsolutePath();
    }

    /**
     * 后台上传一张图片，结果不回调；调用方随后按 图片域名+file.getName() 引用它
     *
     * @param file
     */
    public static void uploadFile(File file) {
        // null, missing paths and directories are skipped silently.
        if (file == null || !file.isFile()) {
            return;
        }
        x.http().post(new UploadFileParams(file), new EmptyCallback(true));
    }

    /**
     * 图片的列表缩略图地址；空地址或已带参数的地址原样返回
     *
     * @param url
     * @return
     */
    public static String getThumbnailUrl(String url) {
        // Any "?" counts as existing parameters: "a.jpg" gains the resize query, "a.jpg?v=2" comes
        // back unchanged.
        if (TextUtils.isEmpty(url) || url.contains("?")) {
            return url;
        }
        return url + "?" + THUMBNAIL_QUERY;
    }

    /**
     * 把图片以JPEG(质量90)写到缓存目录的新文件；失败返回null
     *
     * @param ctx
     * @param bitmap
     * @return
     */
    public static File saveJpegToCache(Context ctx, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(createCacheFilePath());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so a failure leaves nothing behind.
            file.delete();
            return null;
        } finally {
            // Runs on success too; the returned file has already been flushed.
            closeQuietly(out);
        }
    }

    /**
     * 保存到相册并提示结果
     *
     * @param ctx
     * @param bitmap
     * @return 相册中的Uri，失败为null
     */
    public static Uri saveImageToGallery(Context ctx, Bitmap bitmap) {
        Uri uri = insertImage(ctx, bitmap);
        ToastUtils.showShortToast(uri != null ? "已保存到相册" : "保存失败");
        return uri;
    }

    /**
     * 静默保存到相册(批量保存时由调用方统一提示)。Android 10以下需要存储权限：没有时向用户申请
     * (ctx为Activity时)并提示授权后重试，本次不保存。
     *
     * @param ctx
     * @param bitmap
     * @return 是否已保存
     */
    public static boolean saveImageWithPermission(Context ctx, Bitmap bitmap) {
        // From Android 10 a MediaStore insert under RELATIVE_PATH needs no storage permission;
        // before it insertImage writes a real file in public Pictures, which does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ctx instanceof Activity) {
                // Request code 0; the answer is not awaited or handled here, so the user has to
                // trigger the save again.
                ActivityCompat.requestPermissions((Activity) ctx,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            ToastUtils.showShortToast("请允许存储权限后重试");
            return false;
        }
        return insertImage(ctx, bitmap) != null;
    }

    /**
     * 把图片存入相册后发给其他应用
     *
     * @param ctx
     * @param bitmap
     * @param chooser true时总是弹出应用选择框，false时使用系统默认处理方式
     */
    public static void shareImage(Context ctx, Bitmap bitmap, boolean chooser) {
        // The picture goes into the gallery first because the receiving app needs a content Uri it
        // can read; it stays there after sharing.
        Uri uri = insertImage(ctx, bitmap);
        if (uri == null) {
            ToastUtils.showShortToast("分享失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the MediaStore Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (chooser) {
            // The chooser wraps the send intent, so the NEW_TASK flag below lands on whichever
            // intent is actually started.
            intent = Intent.createChooser(intent, "分享到");
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShortToast("没有可分享的应用");
        }
    }

    /**
     * 下载视频的请求：保存到 Movies 目录(Android 10起为应用专属目录，下载完由scanMediaFile放进相册)
     *
     * @param videoUrl
     * @return
     */
    public static RequestParams createVideoDownloadParams(String videoUrl) {
        RequestParams params = new RequestParams(videoUrl);
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // App-specific external directory; null when shared storage is unavailable, which the
            // check below handles.
            dir = App.getApp().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ALBUM_DIR);
        }
        if (dir == null) {
            // Last resort: Movies inside the internal app files directory.
            dir = new File(App.getApp().getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the last path segment counts, so a query is ignored: ".../v/clip.mp4?t=1" saves as
        // clip.mp4.
        String name = Uri.parse(videoUrl).getLastPathSegment();
        if (name != null) {
            // The decoded segment may contain a "/" from an encoded %2F; getName keeps only the
            // part after it, so the file stays inside dir.
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "VID_" + System.currentTimeMillis() + ".mp4";
        }
        params.setSaveFilePath(new File(dir, name).getAbsolutePath());
        params.setAutoRename(true);
        params.setAutoResume(false);
        return params;
    }

    /**
     * 让相册看到下载好的图片或视频：Android 10起复制一份进媒体库，之前的版本通知媒体扫描
     *
     * @param ctx
     * @param path
     */
    public static void scanMediaFile(Context ctx, String path) {
        File file = new File(path);
        // Anything but an existing regular file is ignored.
        if (!file.isFile()) {
            return;
        }
        String mime = getMimeType(path);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 the file is only scanned where it lies; the null callback means
            // completion is not observed.
            MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[]{path},
                    new String[]{mime}, null);
            return;
        }
        // Video MIME types go to the video collection under Movies; everything else, including the
        // octet-stream fallback, goes to images under Pictures.
        boolean video = mime.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + ALBUM_DIR);
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = ctx.getContentResolver();
        // A null Uri means the provider refused the entry and nothing is copied.
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = resolver.openOutputStream(uri);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks; the source file is left in place, so two copies exist
            // afterwards.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the half-written entry so the gallery shows no broken item.
            resolver.delete(uri, null, null);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 以JPEG写入相册(Pictures/facai)；失败返回null
     */
    private static Uri insertImage(Context ctx, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Epoch milliseconds plus the shared counter keep saves in the same millisecond apart.
        String name = "IMG_" + System.currentTimeMillis() + "_" + sequence.incrementAndGet() + ".jpg";
        ContentResolver resolver = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
            // The folder must exist before MediaStore receives the DATA path, since the picture is
            // written to that real file.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        Uri uri = null;
        OutputStream out = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            // A null stream or a false from compress becomes an exception so the single catch
            // handles every failure.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("cannot write " + uri);
            }
            out.flush();
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                // Deletes the inserted row so a failed save leaves no empty gallery entry.
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    private static String getMimeType(String path) {
        // The path goes through a file Uri so the extension is read from URL text: "/x/Clip.MP4"
        // gives "MP4".
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
        String mime = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return mime != null ? mime : "application/octet-stream";
    }

    /**
     * Accepts null and ignores close errors so it can run in finally blocks without replacing the
     * method's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
