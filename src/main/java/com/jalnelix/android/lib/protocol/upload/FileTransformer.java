/*
 * Defines a pluggable step that may replace a file with a transformed copy, plus a cleanup step
 * that removes that copy. ImageFileTransformer reads the image's width and height through
 * WDUploadHelper and passes them to a subclass hook. If reading fails, it reports a
 * CompressException and returns the original file. CompressImageFileTransformer uses the hook to
 * downscale images larger than its limits into a thor folder under the external cache. Its cleanup
 * takes the original and the returned file and deletes only a copy whose path differs from the
 * original.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.io.File;

/**
 * 图片压缩
 *
 */
public interface FileTransformer {
    /**
     * May return the same File it was given when nothing applies; cleanup compares paths to decide
     * whether anything needs deleting.
     */
    File transform(File file);

    void cleanup(File originFile, File transformedFile);

    abstract class ImageFileTransformer implements FileTransformer{
        /**
         * Final so subclasses can't skip the size lookup and fallback; an exception from getSize
         * or from the subclass hook is reported and the original file is returned.
         */
        @Override
        public final File transform(File originFile) {
            try {
                // wh[0] is passed as the width and wh[1] as the height.
                int[] wh = WDUploadHelper.getSize(originFile);
                return transform(originFile, wh[0], wh[1]);
            }catch (Exception e){
                e.printStackTrace();
                WDUploadHelper.reportException(new CompressException(e.getMessage()));
            }
            return originFile;
        }

        public abstract File transform(File file, int width, int height);
    }

    class CompressException extends Exception{
        public CompressException(String detailMessage) {
            super(detailMessage);
        }
    }

    class CompressImageFileTransformer extends ImageFileTransformer {
        private final int maxWidth;
        private final int maxHeight;
        private final int quality;
        private final boolean allowSmallerThanRequire;
        /**
         * The shorter constructors default quality to 80 and allowSmallerThanRequire to false;
         * both values go unchanged to WDUploadHelper.compressImage.
         */
        public CompressImageFileTransformer(int maxWidth, int maxHeight, int quality, boolean allowSmallerThanRequire){
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.quality = quality;
            this.allowSmallerThanRequire = allowSmallerThanRequire;
        }
        public CompressImageFileTransformer(int maxWidth, int maxHeight, int quality){
            this(maxWidth, maxHeight, quality, false);
        }
        public CompressImageFileTransformer(int maxWidth, int maxHeight){
            this(maxWidth, maxHeight, 80, false);
        }
        public CompressImageFileTransformer(int maxWidth, int maxHeight, boolean allowSmallerThanRequire){
            this(maxWidth, maxHeight, 80, allowSmallerThanRequire);
        }

        /**
         * The content MD5 keeps copies of same-named files from different folders apart, as in
         * compress_upload_sdk_<md5>_a.png; without a hash the name is just
         * compress_upload_sdk_a.png.
         */
        private String getFileName(File origin){
            String md5 = WDUploadHelper.getFileMD5(origin);
            if(md5 != null && md5.length() != 0){
                return "compress_upload_sdk_" + md5 + "_" + origin.getName();
            }else {
                return "compress_upload_sdk_" + origin.getName();
            }
        }
        private String getTransformFileDirName(){
            // Resolved on every call from the context held by ThorManager, as the thor folder
            // inside the external cache directory.
            return ThorManager.getInstance().getContext().getExternalCacheDir().getAbsolutePath() + File.separator + "thor";
        }
        @Override
        public File transform(File file, int width, int height) {
            // -1 in either dimension means the size is unknown, so nothing is compressed; with
            // limits 1080x1920 a 2000x1500 image is compressed because 2000 > 1080, while a
            // 1000x1800 image is returned untouched.
            if (width != -1 && height != -1 && (maxWidth < width || maxHeight < height)) {//需要压缩
                File resultFile = new File(getTransformFileDirName(), getFileName(file));
                try {
                    Bitmap.CompressFormat format;
                    // Extension checks ignore case, so photo.JPG maps to JPEG; an unlisted
                    // extension such as .bmp is written as PNG.
                    if(file.getName().toLowerCase().endsWith(".png")){
                        format = Bitmap.CompressFormat.PNG;
                    }else if(file.getName().toLowerCase().endsWith(".jpg")){
                        format = Bitmap.CompressFormat.JPEG;
                    }else if(file.getName().toLowerCase().endsWith(".jpeg")){
                        format = Bitmap.CompressFormat.JPEG;
                    }else if(file.getName().toLowerCase().endsWith(".webp")){
                        format = Bitmap.CompressFormat.WEBP;
                    }else{
                        format = Bitmap.CompressFormat.PNG;
                    }
                    return WDUploadHelper.compressImage(file, maxWidth, maxHeight, format, quality, allowSmallerThanRequire, resultFile);
                }catch (Exception e){
                    e.printStackTrace();
                    // Deletes any partial output so a failed compression leaves no stray file,
                    // then falls through to return the original.
                    if(resultFile.exists()){
                        resultFile.delete();
                    }
                    WDUploadHelper.reportException(new CompressException(e.getMessage()));
                }
            }
            return file;
        }

        @Override
        public void cleanup(File originFile, File transformedFile) {
            if(transformedFile == null){
                return;
            }
            // Comparing absolute paths keeps the original from being deleted when transform
            // returned it unchanged.
            if(TextUtils.equals(originFile.getAbsolutePath(), transformedFile.getAbsolutePath())){
                return;
            }
            //清理
            if(transformedFile.exists()){
                if(!transformedFile.delete()){//再试一次
                    if(!transformedFile.delete()){//放弃...
                        transformedFile.deleteOnExit();
                    }
                }
            }
        }
    }
}
