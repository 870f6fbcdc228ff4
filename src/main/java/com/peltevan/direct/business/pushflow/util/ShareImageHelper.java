/*
 * Downloads one share image by URL and hands it to a ShareImageCallback both as raw bytes and as a
 * decoded Bitmap. BitmapLoader fetches the file, then FileSaver walks the downloaded files. In
 * trySave each file is read with readFileBytes and decoded with BitmapFactory, and onSaved then
 * fires onComplete. An empty download or a loader error reports onError instead.
 */
package com.peltevan.direct.business.pushflow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.peltevan.direct.library.librarybase.util.BitmapLoader;
import com.peltevan.direct.library.librarybase.util.FileSaver;
import com.peltevan.direct.library.librarybase.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享图片的辅助类
 */
public class ShareImageHelper {

    /**
     * 下载分享图片
     */
    public static void downloadShareImage(String url, final Context context,
                                          final ShareImageCallback callback){
        // A null or empty URL returns at once without touching the callback, so the caller gets
        // neither onComplete nor onError.
        if(TextUtils.isEmpty(url)){
            return;
        }

        // BitmapLoader takes a list, so the single URL is wrapped in one.
        List<String> imgList = new ArrayList<>();
        imgList.add(url);
        BitmapLoader.load(context, imgList, new BitmapLoader.LoadCallback<List<File>>(
                context) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResult(List<File> files) {
                super.onResult(files);
                // An empty result calls onError and also shows a toast, while the loader's own
                // error path below only calls onError.
                if (files==null || files.isEmpty()) {
                    if (callback != null) {
                        callback.onError();
                    }
                    ToastUtil.show(context, "分享下载图片失败，请稍后重试");
                } else {
                    FileSaver saver = new FileSaver(context, files);
                    saver.saveImages(new FileSaver.SaveCallback() {
                        @Override
                        public boolean trySave(Context context, File sourcePath) {
                            if (callback != null && sourcePath != null) {
                                // For each file onBytes is called before onBitmap; either value
                                // can be null: the bytes when the read fails, the bitmap when the
                                // file cannot be decoded.
                                byte[] data = readFileBytes(sourcePath);
                                callback.onBytes(data);
                                Bitmap bitmap = BitmapFactory.decodeFile(sourcePath.getPath());
                                callback.onBitmap(bitmap);
                            }
                            return true;
                        }

                        @Override
                        public void onSaved() {
                            // Runs when FileSaver reports the save is done, after the per-file
                            // onBytes and onBitmap calls.
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * 读取图片文件数据
     */
    public static byte[] readFileBytes(File path) {
        // Reads the whole file into memory in 1 KB chunks and returns null if the file is missing
        // or a read fails, so callers must handle null.
        FileInputStream inputStream;
        ByteArrayOutputStream outputStream;
        try {
            inputStream = new FileInputStream(path);
            outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count = -1;
            while ((count = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, count);
            }
            inputStream.close();
            outputStream.close();
            return outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order on success: onBytes then onBitmap for each file, then onComplete once FileSaver
     * reports saved; onError fires on an empty download or a loader failure.
     */
    public interface ShareImageCallback{
        void onComplete();

        void onError();

        void onBitmap(Bitmap bitmap);

        void onBytes(byte[] bytes);
    }
}
