/*
 * Two-step decoding contract: preDecode inspects the encoded source and returns sizing details
 * such as sample size and estimated bytes, and decode takes those details to produce the decoded
 * image; AndroidDecoder reads the same source stream in both steps.
 */
package com.jalnelix.android.lib.imagecompress.base.decoder;

import com.jalnelix.android.lib.imagecompress.base.format.ImageFormat;
import com.jalnelix.android.lib.imagecompress.base.request.CompressOptions;
import com.jalnelix.android.lib.imagecompress.base.source.DecodeImageSource;
import com.jalnelix.android.lib.imagecompress.base.source.EncodeImageSource;

public interface ImageDecoder {

    PreDecodeImageInfo preDecode(EncodeImageSource encodeImageSource, ImageFormat encodeFormat, CompressOptions options) throws Exception ;

    DecodeImageSource decode(EncodeImageSource encodeImageSource, ImageFormat encodeFormat, CompressOptions options, PreDecodeImageInfo preDecodeImageInfo) throws Exception ;

}
