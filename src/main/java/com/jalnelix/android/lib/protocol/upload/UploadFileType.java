/*
 * Holds, for each kind of uploadable file, the content type sent with requests and the size limits
 * for direct and chunked upload, and checks files and chunks against those limits. Each check
 * either returns normally or throws one of the UploadException values held in Constants, so
 * callers can run size and type checks one after another. Type checks look only at the file-name
 * extension, except that DOC also accepts files that WDUploadHelper.isZip recognises. The limits
 * sit in mutable enum fields that package-level setters can change.
 */
package com.jalnelix.android.lib.protocol.upload;

import java.io.File;

/**
 * 支持的文件类型
 */
public enum UploadFileType {

    /**
     * 6 MiB is 6,291,456 bytes, so an image of exactly that size passes validateDirectFileSize and
     * one byte more fails. A chunked total of Long.MAX_VALUE leaves chunked size effectively
     * unbounded, and a minimum chunk of 0 lets any chunk up to 1 MiB pass.
     */
    IMAGE("image",
            1024 * 1024 * 6, // 图片文件直传上限 6M，6M 以上则需要分片上传
            Long.MAX_VALUE,    // 分片上传文件的制约
            0,                     // 单片大小下限
            1024 * 1024,       // 单片大小上限
            true),
    AUDIO("audio",
            1024 * 1024 * 6, // 音频文件直传上限 6M，6M 以上则需要分片上传
            Long.MAX_VALUE,    // 分片上传文件的制约
            0,                     // 单片大小下限
            1024 * 1024,       // 单片大小上限
            true),
    /**
     * A video chunk must be 1 MiB to 10 MiB, except that the last chunk may be any size up to 10
     * MiB, as validateChunkSize applies it.
     */
    VIDEO("video",
            1024 * 1024 * 50,    // 视频文件直传上限 50M，50M以上则需要分片上传
            Long.MAX_VALUE,                      // 分片上传文件的制约
            1024 * 1024,                        // 单片大小下限 1M
            1024 * 1024 * 10,              // 单片大小上限 10M
            true),
    /**
     * The -1 chunk limits are never read, because every chunk check sets the result to false for
     * DOC without consulting them.
     */
    DOC("doc",
            1024 * 1024 * 20,                    // 文档文件直传上限 20M
            -1,                                                   // 分片上传文件的制约
            -1,                                                   // 单片大小下限
            -1,                                                   // 单片大小上限
            true);

    String contentType; // 请求操作携带的文件内容标识
    long maxDirectTotalSize; // 支持最大文件直传的字节尺寸
    long maxChunkTotalSize; // 支持最大文件分片传输的字节尺寸
    long minChunkSize; // 支持分片的单片的最小字节尺寸
    long maxChunkSize; // 支持分片的单片的最大字节尺寸
    /**
     * When false, validateFileType accepts any non-null file without looking at its name.
     */
    boolean strictFileExtensionValidate; // 是否进行文件后缀名的检查

    UploadFileType(String contentType, long maxDirectTotalSize, long maxChunkTotalSize, long minChunkSize, long maxChunkSize, boolean strictFileExtensionValidate) {
        this.contentType = contentType;
        this.maxDirectTotalSize = maxDirectTotalSize;
        this.maxChunkTotalSize = maxChunkTotalSize;
        this.minChunkSize = minChunkSize;
        this.maxChunkSize = maxChunkSize;
        this.strictFileExtensionValidate = strictFileExtensionValidate;
    }

    public static final int MIN_CHUNK_SIZE = 1024 * 1024 * 2; // 任何分片上传都最小的分片单元大小

    /**
     * The setters write to the enum constant itself, so a change affects every later check for
     * that type in the process.
     */
    void setMaxDirectTotalSize(long maxDirectTotalSize) {
        this.maxDirectTotalSize = maxDirectTotalSize;
    }

    void setMaxChunkTotalSize(long maxChunkTotalSize) {
        this.maxChunkTotalSize = maxChunkTotalSize;
    }

    void setMinChunkSize(long minChunkSize) {
        this.minChunkSize = minChunkSize;
    }

    void setMaxChunkSize(long maxChunkSize) {
        this.maxChunkSize = maxChunkSize;
    }

    void setStrictFileExtensionValidate(boolean strictFileExtensionValidate) {
        this.strictFileExtensionValidate = strictFileExtensionValidate;
    }

    String getFileType() {
        return contentType;
    }


    long getMaxDirectTotalSize() {
        return maxDirectTotalSize;
    }


    long getMaxChunkTotalSize() {
        return maxChunkTotalSize;
    }


    long getMinChunkSize() {
        return minChunkSize;
    }


    long getMaxChunkSize() {
        // Returns maxChunkSize, and validateChunkSize uses this value as the upper bound of
        // a chunk.
        return maxChunkSize;
    }


    void validateDirectFileSize(File file) throws UploadException {
        if (file == null || !file.exists()) {
            throw Constants.FILE_NOT_EXIST;
        }
        long size = file.length();
        // An empty file fails as FILE_NOT_EXIST, not as a size error.
        if (size <= 0) {
            throw Constants.FILE_NOT_EXIST;
        }
        boolean validate = true;
        // Each branch reads the limit of the constant equal to this, which is the same as
        // this.getMaxDirectTotalSize(), and the bound is inclusive.
        if (this == IMAGE) {
            validate = IMAGE.getMaxDirectTotalSize() >= size;
        } else if (this == AUDIO) {
            validate = AUDIO.getMaxDirectTotalSize() >= size;
        } else if (this == VIDEO) {
            validate = VIDEO.getMaxDirectTotalSize() >= size;
        } else if (this == DOC) {
            validate = DOC.getMaxDirectTotalSize() >= size;
        }
        if (!validate) {
            throw Constants.DIRECT_FILE_SIZE_INVALID;
        }
    }


    void validateChunkFileSize(File file) throws UploadException {
        if (file == null || !file.exists()) {
            throw Constants.FILE_NOT_EXIST;
        }
        long size = file.length();
        if (size <= 0) {
            throw Constants.FILE_NOT_EXIST;
        }
        // Starts false, so a type without its own branch below fails instead of passing.
        boolean validate = false;
        if (this == IMAGE) {
            validate = IMAGE.getMaxChunkTotalSize() >= size;
        } else if (this == AUDIO) {
            validate = AUDIO.getMaxChunkTotalSize() >= size;
        } else if (this == VIDEO) {
            validate = VIDEO.getMaxChunkTotalSize() >= size;
        } else if (this == DOC) {
            validate = false; // 不支持文档的分片上传
        }
        if (!validate) {
            throw Constants.CHUNK_FILE_SIZE_INVALID;
        }
    }

    void validateChunkSize(WDUploadImpl.Chunk chunk) throws UploadException {
        long size = chunk.chunkSize;
        boolean validate = false;
        if (this == IMAGE) {
            // For IMAGE the minimum is 0, so only the 1 MiB upper bound limits a chunk, and even a
            // zero-byte chunk passes.
            validate = (size >= IMAGE.getMinChunkSize() && IMAGE.getMaxChunkSize() >= size);
        } else if (this == AUDIO) {
            validate = (size >= AUDIO.getMinChunkSize() && AUDIO.getMaxChunkSize() >= size);
        } else if (this == VIDEO) {
            validate = (size >= VIDEO.getMinChunkSize() && VIDEO.getMaxChunkSize() >= size);
            // For VIDEO, a 300 KB last chunk fails the 1 MiB minimum above but passes here because
            // isLastChunk is set. The same chunk in the middle of a file fails, and an 11 MiB last
            // chunk still fails.
            validate = (chunk.isLastChunk && VIDEO.getMaxChunkSize() >= size) || validate; // 最后一片可以比较小
        } else if (this == DOC) {
            validate = false;
        }
        if (!validate) {
            throw Constants.CHUNK_SIZE_INVALID;
        }
    }


    void validateFileType(File file) throws UploadException {
        if (file == null) {
            throw Constants.FILE_TYPE_INVALID;
        }
        // The null check comes first, so a null file fails even when extension checking is off.
        if (!strictFileExtensionValidate) {
            return;
        }
        boolean valid = false;
        if (this == IMAGE) {
            valid = validateImage(file);
        } else if (this == AUDIO) {
            valid = validateAudio(file);
        } else if (this == VIDEO) {
            valid = validateVideo(file);
        } else if (this == DOC) {
            valid = validateDoc(file);
        }
        if (!valid) {
            throw Constants.FILE_TYPE_INVALID;
        }
    }

    /**
     * 图片
     *
     * @return 支持图片扩展名(注意不是真实格式)类型： BMP，GIF，JPEG，JPG，PNG，ICO，WEBP，TIFF，EXIF，SVG，TMP，TEMP
     */
    static boolean validateImage(File file) {
        // Only column 0 matters here, because code is passed as null.
        String[][] allow_ext =
                {{"bmp", "0"}, {"gif", "1"}, {"jpeg", "2"}, {"jpg", "3"}, {"png", "4"}, {"ico", "5"}, {"webp", "6"},
                        {"tiff", "7"}, {"exif", "8"}, {"svg", "9"}, {"tmp", "10"}, {"temp", "11"}};

        String fileName = file.getName();
        return validate(fileName, allow_ext, null);
    }

    /**
     * 视频
     *
     * @return 支持视频扩展名(注意不是真实格式）类型： MP4，MPEG，MPEG4，FLV，WMV，MKV，AVI，MOV，F4V，M4V，RMVB，RM，3GP，VOB，TMP，TEMP
     */
    static boolean validateVideo(File file) {
        String[][] allow_ext =
                {{"mp4", "0"}, {"mpeg", "1"}, {"mpeg4", "2"}, {"flv", "3"}, {"wmv", "4"}, {"mkv", "5"}, {"avi", "6"},
                        {"mov", "7"}, {"f4v", "8"}, {"m4v", "9"}, {"rmvb", "10"}, {"rm", "11"}, {"3gp", "12"},
                        {"vob", "13"}, {"tmp", "14"}, {"temp", "15"}};
        String fileName = file.getName();
        return validate(fileName, allow_ext, null);
    }

    /**
     * 文档
     *
     * @return 支持文档扩展名(注意不是真实格式）类型： XLS，XLSX，或 zip 文件
     */
    static boolean validateDoc(File file) {
        String[][] allow_ext = {{"xls", "0"}, {"xlsx", "1"}};
        boolean ok = validate(file.getName(), allow_ext, null);
        // 检查是否为 zip 类型
        if (!ok) {
            // The zip check runs only when the extension is neither xls nor xlsx, so a file named
            // report.xls passes without its contents being read.
            ok = WDUploadHelper.isZip(file);
        }
        return ok;
    }

    /**
     * 语音
     *
     * @return 支持音频扩展名(注意不是真实格式）类型： MP3，AMR，WAV，CD，FLAC，AIFF，AU，WMA，MID，AAC，APE，TMP，TEMP
     */
    static boolean validateAudio(File file) {
        String[][] allow_ext =
                {{"mp3", "0"}, {"amr", "1"}, {"wav", "2"}, {"cd", "3"}, {"flac", "4"}, {"aiff", "5"}, {"au", "6"},
                        {"wma", "7"}, {"mid", "8"}, {"aac", "9"}, {"ape", "10"}, {"tmp", "11"}, {"temp", "12"}};
        String fileName = file.getName();
        return validate(fileName, allow_ext, null);
    }

    /**
     * 文件扩展名或者文件后缀的验证（可以只是验证是否为某些合法后缀，也可以验证某些后缀+对应匹配码）
     *
     * @param fileName 待检验的文件全名
     * @param allow_ext 扩展名列表，[0]为扩展名称，[1]为后缀码
     * @param code 后缀码
     * @return 合法为 TRUE
     */
    static boolean validate(String fileName, String[][] allow_ext, String code) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        String fileExt; // 文件扩展部分
        int ext_idx = fileName.lastIndexOf(".");
        // ext_idx is -1 for a name with no dot and 0 for a name like .hidden, and both pass as
        // having no extension.
        if (ext_idx <= 0) {
            return true; // 认为无后缀的也合法
        }
        // The extension is everything after the last dot, so archive.tar.gz gives gz. A name
        // ending in a dot gives an empty extension, which matches no row and fails.
        fileExt = fileName.substring(ext_idx + 1, fileName.length());
        if (allow_ext == null || allow_ext.length == 0) {
            return true;// 认为为空就是匹配用的，这里就默认为合法
        }
        // Rows are tried in order. With a non-empty code, one row must match both the extension
        // and its column-1 code, so photo.JPG with code 3 matches the row jpg,3.
        for (int i = 0; i < allow_ext.length; i++) {
            // 需要验证扩展名加验证码
            if (code != null && code.length() > 0 && allow_ext[i][0].equals(fileExt.toLowerCase()) && allow_ext[i][1]
                    .equals(code)) {
                return true;
            }
            // 只需要验证扩展名
            if (code == null || code.length() == 0) {
                // Only the file's extension is lower-cased, so allow_ext entries must already be
                // in lower case to match.
                if (allow_ext[i][0].equals(fileExt.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

}
