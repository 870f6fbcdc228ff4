package com.jalnelix.android.lib.imagecompress.base.engine;

import com.jalnelix.android.lib.imagecompress.base.memory.CompressOutputStream;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;

/**
 * Encodes decoded image data into one output format.
 */
public interface CompressEngine {

    /**
     * Estimated bytes the engine needs, reserved before compressToOutputStream.
     */
    long preCmpMemSize(DecodeImageSource decodeImageSource, CompressOptions compressOptions, CompressResult.OutputType outputType);

    EngineCompressInfo compressToOutputStream(DecodeImageSource imageSource, CompressOptions compressOptions, CompressOutputStream outputStream) throws Exception;
}
