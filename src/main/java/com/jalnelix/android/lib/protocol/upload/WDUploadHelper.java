/*
 * Gathers the static helpers the upload code relies on. It checks inputs such as IP-shaped hosts
 * and ZIP signatures, bundles several files into one cached ZIP, and shrinks and EXIF-rotates
 * images before upload. It also computes MD5 digests of whole files, mapped chunks and byte
 * arrays, derives a signature from a hex token, and builds the v3 upload and query endpoint URLs.
 * Image compression runs a bounds decode, the sample size calculation, a sampled decode and then
 * rotation, in that order. Most helpers print and swallow failures, returning null or false, while
 * the URL builders throw IllegalArgumentException on bad arguments.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传服务帮助类
 * <p>
 * Internal Class, Do Not Use.
 */
class WDUploadHelper {
    /**
     * This is a loose shape check, not validation. The first branch accepts hex digits, a colon,
     * then hex, colon or dot characters (IPv6-like); the second accepts any mix of digits and
     * dots, so "999.1" matches.
     */
    private final static Pattern VERIFY_AS_IP_ADDRESS
            = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /**
     * 上传结果异常回调
     *
     * @param throwable 异常
     */
    static void reportException(Throwable throwable) {
        // The provider is read from the singleton at call time, so exceptions reported while no
        // provider is set are dropped.
        UploadProvider provider = WDUpload.getInstance().getUploadProvider();
        if (provider != null) {
            provider.report(throwable);
        }
    }

    /**
     * 检查是否是IP
     *
     * @param address ip
     * @return true/false
     */
    static boolean isIp(String address) {
        // matches() requires the whole string to fit one branch; null and empty input are rejected
        // before the regex runs.
        return address != null && address.length() != 0
                && VERIFY_AS_IP_ADDRESS.matcher(address).matches();
    }

    /**
     * 释放文件内存映射
     *
     * @param buffer 映射
     */
    static void cleanMappedByteBuffer(ByteBuffer buffer) {
        // Only direct buffers, such as those returned by FileChannel.map, hold native memory; heap
        // buffers are left to the garbage collector.
        if (buffer == null || !buffer.isDirect()) {
            return;
        }
        try {
            // Reflection releases the mapping now instead of waiting for garbage collection; the
            // first strategy calls cleaner() and then clean() on the object it returns.
            Class<?> clazz = Class.forName("java.nio.DirectByteBuffer");
            try {
                Method method = clazz.getMethod("cleaner");
                method.setAccessible(true);
                Object cleaner = method.invoke(buffer);
                if (cleaner != null) {
                    method = method.getReturnType().getDeclaredMethod("clean");
                    method.setAccessible(true);
                    method.invoke(cleaner);
                }
            } catch (NoSuchMethodException nsme) {
                // When DirectByteBuffer has no cleaner() method, a free() method on the buffer
                // itself is tried instead.
                Method method = clazz.getMethod("free");
                method.setAccessible(true);
                method.invoke(buffer);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查文件是否为Zip格式
     *
     * @param file 检查文件
     * @return true/false
     */
    static boolean isZip(File file) {
        if (file == null) {
            return false;
        }
        // Files shorter than the four signature bytes cannot match and are rejected without being
        // opened.
        if (file.length() < 4) {
            return false;
        }
        final byte[] bytes = new byte[4];
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // A short read counts as not a ZIP; the four bytes are compared with the ZIP local
            // file header signature.
            int result = inputStream.read(bytes, 0, bytes.length);
            return result == bytes.length && bytes[0] == 0x50 && bytes[1] == 0x4B &&
                    bytes[2] == 0x03 && bytes[3] == 0x04;
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * 构建Zip文件
     *
     * @param context 上下文
     * @param files   源文件组
     * @return 打包结果
     */
    static File generateZipFile(Context context, List<File> files) {
        File zipFile = null;
        ZipOutputStream zipOutputStream = null;
        try {
            byte[] data = new byte[32 * 1024];
            // The archive goes under the app cache in an "upload" folder and is named by the
            // current millisecond time, so two calls in the same millisecond target the same file.
            zipFile = new File(context.getCacheDir(), "upload/" + System.currentTimeMillis());
            // The results of mkdirs and createNewFile are ignored; an unusable path makes the
            // FileOutputStream below throw, and the method returns null.
            zipFile.getParentFile().mkdirs();
            zipFile.createNewFile();
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File file : files) {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // Entries are flat and named only by file name, so two inputs with the same
                    // name make ZipOutputStream throw a duplicate-entry exception, which ends in
                    // the catch with null.
                    ZipEntry zipEntry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(zipEntry);
                    int len = 0;
                    while ((len = fileInputStream.read(data)) != -1) {
                        zipOutputStream.write(data, 0, len);
                    }
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                } finally {
                    // Each source stream is closed even when copying it fails, before the
                    // exception reaches the outer catch.
                    fileInputStream.close();
                }
            }
            // The finally block still runs after this return and closes the ZIP stream, which is
            // when the archive's central directory is written.
            return zipFile;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written archive is deleted, or marked for deletion at exit if deleting
            // fails now, so a null result leaves no archive behind.
            if (zipFile != null && zipFile.exists()) {
                if (!zipFile.delete()) {
                    zipFile.deleteOnExit();
                }
            }
            return null;
        } finally {
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取图片文件的大小
     *
     * @param file 图片文件
     * @return [宽, 高]
     */
    static int[] getSize(File file) throws Exception {
        int[] result = new int[]{-1, -1};
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so large
        // images are measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        result[0] = options.outWidth;
        result[1] = options.outHeight;
        return result;
    }

    /**
     * 图片文件压缩
     *
     * @param src       原文件
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param format    输出格式
     * @param quality   压缩质量
     * @param keepRatio 是否保持比例
     * @param dst       输出文件
     * @return 压缩结果
     * @throws IOException 异常
     */
    static File compressImage(File src, int maxWidth, int maxHeight, Bitmap.CompressFormat format,
                              int quality, boolean keepRatio, File dst) throws IOException {
        File folder = new File(dst.getAbsolutePath()).getParentFile();
        // The parent folder of dst is created when missing; if it still cannot be made, opening
        // the output stream below throws.
        if (!folder.exists() && !folder.mkdirs()) {
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            // Out-of-range quality falls back to 80, so 150 or -1 become 80 while 0 and 100 are
            // kept.
            quality = (quality < 0 || quality > 100) ? 80 : quality;
            // dst is already open when decoding starts; an IOException from an undecodable src
            // propagates after the finally closes the stream.
            decodeSampledBitmapFromFile(src, maxWidth, maxHeight, keepRatio)
                    .compress(format, quality, out);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        return dst;
    }

    /**
     * 将图片压缩到指定宽高
     *
     * @param res       文件
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param keepRatio 是否保持比例
     * @return bitmap
     * @throws IOException 异常
     */
    static Bitmap decodeSampledBitmapFromFile(File res, int maxWidth, int maxHeight,
                                              boolean keepRatio) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(res.getAbsolutePath(), options);
        // The sample size comes from the bounds pass. For example, a 4000x3000 file with limits
        // 1000x1000 and keepRatio gives 4, so the decoded bitmap is about 1000x750.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight, keepRatio);
        options.inJustDecodeBounds = false;

        // This second decode needs inJustDecodeBounds reset to false, or it would again return no
        // pixels.
        final Bitmap bitmap = BitmapFactory.decodeFile(res.getAbsolutePath(), options);
        // decodeFile returns null for unreadable or non-image files, and that becomes an
        // IOException naming the path.
        if (bitmap == null) {
            throw new IOException("decode image failed: " + res.getAbsolutePath());
        }
        // Rotation runs after sampling, so the rotated copy is built from the smaller bitmap;
        // filter=true smooths pixels when the matrix turns the image.
        final Matrix matrix = getMatrix(res);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Builds a rotation-only matrix from the EXIF orientation tag; a missing tag defaults to 0 and
     * mirrored orientations fall through, both leaving the identity matrix.
     */
    private static Matrix getMatrix(File src) throws IOException {
        Matrix matrix = new Matrix();
        try {
            final ExifInterface exifInterface = new ExifInterface(src.getAbsolutePath());
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // postRotate(0) changes nothing, so a file whose EXIF cannot be read is decoded
            // unrotated.
            matrix.postRotate(0);
        }
        return matrix;
    }

    /**
     * 计算size
     *
     * @param options   参数
     * @param maxWidth  最大宽度
     * @param maxHeight 最大高度
     * @param keepRatio 是否保持比例
     * @return size
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight,
                                     boolean keepRatio) {
        int inSampleSize;

        int height = options.outHeight;
        int width = options.outWidth;
        // Float division is truncated, so 4000/1000 gives 4 and 2500/1000 gives 2. An image
        // already inside the limit clamps to 1, so it is never upscaled.
        int widthRatio = Math.max(1, (int) ((float) width / maxWidth));
        int heightRatio = Math.max(1, (int) ((float) height / maxHeight));

        if (keepRatio) {
            // keepRatio takes the larger ratio so both sides fit the limits. Otherwise the smaller
            // ratio keeps one side at or above its limit unless the image is already smaller;
            // ratios 4 and 3 give 4 or 3.
            inSampleSize = Math.max(widthRatio, heightRatio);
        } else {
            inSampleSize = Math.min(widthRatio, heightRatio);
        }

        return inSampleSize;
    }

    /**
     * 获取文件MD5值
     *
     * @param file 文件
     * @return MD5
     */
    static String getFileMD5(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            // 8192*128 is 1,048,576, so the file is hashed in reads of 1 MiB.
            byte[] buffer = new byte[8192 * 128];
            int lenght;
            while ((lenght = fileInputStream.read(buffer)) > 0) {
                MD5.update(buffer, 0, lenght);
            }
            // BigInteger drops leading zero bytes, and %032x pads them back to the full 32 hex
            // digits; a digest starting 0x00 0x0f still yields "000f...".
            return String.format("%032x",
                    new BigInteger(1, MD5.digest())).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取文件MD5值
     *
     * @param file  文件
     * @param chunk 分块信息
     * @return MD5
     */
    static String getFileMD5(File file, WDUploadImpl.Chunk chunk) {
        FileInputStream fileInputStream = null;
        MappedByteBuffer buffer = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Only this chunk's range is mapped, starting at fromOffset for chunkSize bytes, so
            // the digest covers just that part of the file.
            buffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    chunk.fromOffset, chunk.chunkSize);
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(buffer);
            return String.format("%032x",
                    new BigInteger(1, MD5.digest())).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (buffer != null) {
                // The mapping is released before the stream closes, so hashing many chunks does
                // not keep every mapping alive until garbage collection.
                cleanMappedByteBuffer(buffer);
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 计算数据的MD5
     *
     * @param data 数据
     * @return MD5
     */
    static byte[] md5(byte[] data) {
        // Null or empty input yields null rather than the digest of no bytes; otherwise the raw 16
        // digest bytes are returned, not hex.
        if (data == null || data.length == 0) {
            return null;
        }

        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(data, 0, data.length);
            return MD5.digest();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return null;
    }

    /**
     * 计算签名
     *
     * @param token 文件token
     * @return 签名
     */
    static String sign(String token) {
        try {
            if (token == null || token.length() == 0) {
                return null;
            }

            // The token is read as hex pairs, and an odd trailing character is ignored. Non-hex
            // characters make Character.digit return -1, which builds a byte from it instead of
            // throwing.
            final char[] chars = token.toCharArray();
            final byte[] bytes = new byte[chars.length / 2];
            for (int i = 0; i < bytes.length; i++) {
                int t = (Character.digit(chars[2 * i], 16) << 4) | Character.digit(chars[2 * i + 1], 16);
                // Values above 0x7f are moved into the signed byte range, so "ff" gives 255, which
                // is stored as -1.
                if (t > 0x7f) {
                    t -= 0x100;
                }
                bytes[i] = (byte) t;
            }

            // The 17 bytes are a leading 1, then token bytes 4..11, then MD5 bytes 4..11 of the
            // whole decoded token. Tokens shorter than 24 hex characters make arraycopy throw, and
            // the method returns null.
            final byte[] result = new byte[17];
            result[0] = 1;
            System.arraycopy(bytes, 4, result, 1, 8);
            byte[] sign = md5(bytes);
            if (sign == null) {
                return null;
            }
            System.arraycopy(sign, 4, result, 9, 8);
            // Zero padding to 34 digits keeps two hex digits per byte, so the leading 1 byte
            // prints as "01".
            return String.format("%034x", new BigInteger(1, result)).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rejects a null or empty host or scope and a null file type with IllegalArgumentException
     * before any URL is built.
     */
    private static void check(boolean https, String host, String scope, UploadFileType uploadFileType) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("host == null");
        }

        if (scope == null || scope.length() == 0) {
            throw new IllegalArgumentException("scope == null");
        }

        if (uploadFileType == null) {
            throw new IllegalArgumentException("uploadFileType == null");
        }
    }

    /**
     * 获取文件上传URL
     *
     * @param host           域名
     * @param scope          scope参数
     * @param uploadFileType 场景类型
     * @return URL
     */
    static String getDirectUploadApiUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        check(https, host, scope, uploadFileType);
        // host and scope are inserted as given, without URL encoding; fileType is the value
        // returned by the type's getFileType.
        return String.format("%s://%s/upload/v3/direct?scope=%s&fileType=%s",
                https ? "https" : "http", host, scope, uploadFileType.getFileType());
    }

    /**
     * 获取文件分片信息URL
     *
     * @param host           域名
     * @param scope          scope参数
     * @param uploadFileType 场景类型
     * @return URL
     */
    static String getInitiatePartApiUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        check(https, host, scope, uploadFileType);
        // DOC files go only through the direct endpoint; each of the three part endpoints refuses
        // them.
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        return String.format("%s://%s/upload/v3/initiatePart?scope=%s&fileType=%s",
                https ? "https" : "http", host, scope, uploadFileType.getFileType());
    }

    /**
     * 获取文件分片上传URL
     *
     * @param host           域名
     * @param scope          scope参数
     * @param uploadFileType 场景类型
     * @return URL
     */
    static String getPartApiUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        check(https, host, scope, uploadFileType);
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        check(https, host, scope, uploadFileType);
        return String.format("%s://%s/upload/v3/part?scope=%s&fileType=%s",
                https ? "https" : "http", host, scope, uploadFileType.getFileType());
    }

    /**
     * 获取文件分片上传结果合并URL
     *
     * @param host           域名
     * @param scope          scope参数
     * @param uploadFileType 场景类型
     * @return URL
     */
    static String getFinishPartApiUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        check(https, host, scope, uploadFileType);
        if (uploadFileType == UploadFileType.DOC) {
            throw new IllegalArgumentException("uploadFileType doc not support partly upload");
        }
        check(https, host, scope, uploadFileType);
        return String.format("%s://%s/upload/v3/finishPart?scope=%s&fileType=%s",
                https ? "https" : "http", host, scope, uploadFileType.getFileType());
    }

    /**
     * 获取视频查询URL
     */
    static String getVideoQueryApiUrl(boolean https, String host, String scope, UploadFileType uploadFileType) {
        check(https, host, scope, uploadFileType);
        if (uploadFileType != UploadFileType.VIDEO) {
            throw new IllegalArgumentException("query only support video file type");
        }
        // The query URL carries only scope; the file type is checked but not sent.
        return String.format("%s://%s/query/video/v3/publicUrl?scope=%s",
                https ? "https" : "http", host, scope);
    }


    /**
     * 获取私有化下载链接
     *
     * @param privateLink 私有文件的公网链接
     * @param expire      有效期 秒
     * @return 临时签名链接
     */
    static String getPrivateDownloadUrl(String privateLink, long expire) {
        // Signs with the SE1 type: its key and its code as the "from" value.
        return Signer.getPrivateDownloadUrl(privateLink, expire, Signer.Type.SE1);
    }

    /**
     * 签名算法开发类
     */
    static class Signer {
        /**
         * Keys are stored under each Type's code string, the same string getPrivateDownloadUrl
         * uses for lookup.
         */
        private static Map<String, String> keys = new HashMap<String, String>() {
            {
                put(Type.SE1.toString(), "YOUR_SIGN_KEY");
            }
        };

        private static String md5(String data) {
            if (data == null || data.length() == 0) {
                return null;
            }

            try {
                MessageDigest MD5 = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so non-ASCII input is hashed as its
                // encoded bytes.
                MD5.update(data.getBytes(), 0, data.getBytes().length);
                return String.format("%032x",
                        new BigInteger(1, MD5.digest())).toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
            return null;
        }


        static String getPrivateDownloadUrl(String privateLink, long expire, Type type) {
            try {
                // The path loses its leading slash. An empty path makes substring throw, and a URI
                // without a path fails too; both reach the outer catch and return null.
                String path = URI.create(privateLink).getPath().substring(1);
                String tk = "";
                // The expiry is an absolute Unix time in seconds; for example, now 1,000,000 s
                // plus expire 3600 gives e=1,003,600.
                long e = System.currentTimeMillis() / 1000 + expire;
                final String md5Data = path + e + keys.get(type.toString());
                try {
                    // tk is the 16 hex characters at positions 10..25 of the MD5 of path, expiry
                    // and key. If hashing fails, tk stays empty and the link is still returned.
                    tk = md5(md5Data).substring(10, 26);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A '?' is always added, so privateLink is expected to carry no query string of
                // its own.
                return privateLink + "?" + "e=" + e + "&" + "from=" + type.toString() + "&" + "tk=" + tk;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Each constant's code string, returned by toString, is both the key-map lookup and the
         * "from" parameter value.
         */
        enum Type {
            SE1("1006");

            String type;

            Type(String type) {
                this.type = type;
            }

            @Override
            public String toString() {
                return type;
            }
        }
    }
}
