/*
 * Puts images into the shared media store and keeps devices below Android Q in step. saveImage
 * inserts a MediaStore row through insertImage and streams the bytes into it through a caller's
 * WriteCallback. It deletes the row if the write throws, and below Q it also sends a media scanner
 * broadcast for the file path. On Q and later the row carries a relative path. Below Q it carries
 * an absolute path under a wd_media folder on external storage, which buildStoragePath builds and
 * creates.
 */
package com.peltevan.direct.library.librarybase.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreUtils {


    private static String logTag = "MediaStoreUtils";

    private static String mediaDirName = "wd_media";

    /**
     * 通知系统mediastore更新
     */
    public static boolean notifyMediaStore(Context context, String path) {
        File file = new File(path);
        return notifyMediaStore(context, file);
    }

    /**
     * 通知系统mediastore更新
     */
    public static boolean notifyMediaStore(Context context, File f) {
        // Returns true once the scan broadcast is sent for a non-null file. A null file or an
        // exception while sending gives false.
        try {
            if (f != null) {
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.fromFile(f);
                scanIntent.setData(uri);
                context.sendBroadcast(scanIntent);
                return true;
            }
        } catch (Exception e) {
            Log.e(logTag, "notifyMediaStore error");
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 保证文件夹存在
     */
    private static void ensureDirectory(String path) {
        // Does nothing on Q and later or for a null or empty path, and mkdirs failures and
        // exceptions are not reported to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        if (path == null || "".equals(path)) {
            return;
        }
        try {
            File file = new File(path);
            boolean isExist = file.exists();
            if (!isExist) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 构建系统公用目录路径
     */
    public static String buildStoragePath(String fileName, String relativePath) {
        // Null on Q and later, where callers use a relative path instead. Example: file "a.png"
        // with relative path "shots" gives <external>/wd_media/shots/a.png, and a null or empty
        // relative path gives <external>/wd_media/a.png. The folder is created as a side effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }

        String relative = "";

        if (!(relativePath == null || relativePath.equals(""))) {
            relative = File.separator + relativePath;
        }
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator + mediaDirName + relative;
        ensureDirectory(dirPath);

        return dirPath + File.separator + fileName;
    }

    // 写文件回调
    public interface WriteCallback {
        /**
         * Gets the open stream of the inserted item, and saveImage closes it after write returns
         * or throws.
         */
        public void write(OutputStream os);
    }

    public static class Videos {
        public enum VideosMimeType {
            Mp4("video/mp4");

            private String value;

            VideosMimeType(String value) {
                this.value = value;
            }

            public String toValue() {
                return this.value;
            }
        }
    }

    public static class Images {

        public enum ImagesMimeType {
            PNG("image/png"),
            JPEG("image/jpeg"),
            GIF("image/gif"),
            WEBP("image/webp");

            private String value;

            ImagesMimeType(String value) {
                this.value = value;
            }

            public String toValue() {
                return this.value;
            }
        }

        /**
         * 插入图片
         */
        public static Uri insertImage(Context context, ImagesMimeType mimeType, String relativePath, String fileName, String description, String title) {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType.toValue());
            values.put(MediaStore.Images.ImageColumns.TITLE, title);

            // RELATIVE_PATH exists only from Q on, so older versions get the absolute DATA path
            // instead, whose folder buildStoragePath also makes sure exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
            } else {
                values.put(MediaStore.Images.ImageColumns.DATA, buildStoragePath(fileName, relativePath));
            }

            // Returns null when the resolver refuses the insert, and saveImage then stops before
            // opening a stream.
            Uri uriResult = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Log.d(logTag, "insertUri: " + uriResult);
            return uriResult;
        }


        /**
         * 保存图片
         */
        public static Uri saveImage(Context context, ImagesMimeType mimeType, String relativePath, String fileName, String description, String title,
                                    WriteCallback writeCallback) throws IOException {
            // A missing callback returns before anything is inserted, so no empty row is left
            // behind.
            if (writeCallback == null) {
                return null;
            }
            Uri uriResult = insertImage(context, mimeType, relativePath, fileName, description, title);
            if (uriResult == null) {
                return null;
            }
            OutputStream os = context.getContentResolver().openOutputStream(uriResult);

            // Callback exceptions are logged; the inserted row is removed and null is returned.
            // The stream is still closed.
            try {
                writeCallback.write(os);
            } catch (Exception e) {
                Log.e(logTag, "insert writeCallback error");
                e.printStackTrace();
                context.getContentResolver().delete(uriResult, null, null);
                return null;
            } finally {
                // An IOException from close is thrown to the caller.
                os.close();
            }
            // 兼容android Q以下的版本的mediastore更新
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaStoreUtils.notifyMediaStore(context, MediaStoreUtils.buildStoragePath(fileName, relativePath));
            }

            return uriResult;
        }

    }
}
