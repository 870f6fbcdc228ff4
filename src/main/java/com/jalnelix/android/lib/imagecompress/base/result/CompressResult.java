/*
 * Immutable outcome of one compression. A success carries the output as either a stream or a file
 * path, plus its format; a failure carries the Throwable. Both kinds keep the originating request
 * and track info. Only the static factories create instances, so isSuccess decides which fields
 * are set.
 */
package com.jalnelix.android.lib.imagecompress.base.result;

import android.text.TextUtils;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.manager.CompressTrackInfo;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;

import java.io.OutputStream;

public class CompressResult {

    /**
     * Tells callers which of getOutputStream or getOutputPath holds the output.
     */
    public enum OutputType {
        OutputStream,
        FilePath,
    }

    private final boolean isSuccess;
    private final OutputStream outputStream;
    private final String outputPath;
    private final OutputType outputType;
    private final Throwable error;
    private final ImageFormat outputFormat;
    /**
     * 请求体
     */
    private final CompressRequest request;
    /**
     * 跟踪信息
     */
    private final CompressTrackInfo trackInfo;

    public static CompressResult success(CompressRequest request, OutputStream outputStream, ImageFormat outputFormat, CompressTrackInfo trackInfo) {
        return new CompressResult(request, outputStream, null, outputFormat, trackInfo);
    }

    public static CompressResult success(CompressRequest request, String path, ImageFormat imageFormat, CompressTrackInfo trackInfo) {
        return new CompressResult(request, null, path, imageFormat, trackInfo);
    }

    /**
     * Builds a failure in which outputType and outputFormat stay null, so callers must check
     * isSuccess before reading them.
     */
    public static CompressResult error(CompressRequest request, CompressTrackInfo trackInfo, Throwable error) {
        return new CompressResult(request, trackInfo, error);
    }

    private CompressResult(CompressRequest request, CompressTrackInfo trackInfo, Throwable error) {
        this.request = request;
        this.error = error;
        this.isSuccess = false;
        this.outputStream = null;
        this.outputPath = null;
        this.outputType = null;
        this.outputFormat = null;
        this.trackInfo = trackInfo;
    }

    /**
     * A non-null stream wins over the path, so outputType is OutputStream whenever a stream is
     * given. Otherwise the path must be non-empty: a null or empty path with no stream throws
     * IllegalArgumentException instead of building a result with no output.
     */
    private CompressResult(CompressRequest request, OutputStream outputStream, String outputPath, ImageFormat outputFormat, CompressTrackInfo trackInfo) {
        this.request = request;
        this.outputStream = outputStream;
        this.outputPath = outputPath;
        this.outputFormat = outputFormat;
        if (outputStream != null) {
            this.outputType = OutputType.OutputStream;
        } else if (!TextUtils.isEmpty(outputPath)) {
            this.outputType = OutputType.FilePath;
        } else {
            throw new IllegalArgumentException("result must not all be null");
        }
        this.trackInfo = trackInfo;
        this.isSuccess = true;
        this.error = null;
    }

    /**
     * True only for results built by the two success factories.
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Throwable getError() {
        return error;
    }

    public ImageFormat getOutputFormat() {
        return outputFormat;
    }

    public CompressRequest getRequest() {
        return request;
    }

    public CompressTrackInfo getTrackInfo() {
        return trackInfo;
    }
}
