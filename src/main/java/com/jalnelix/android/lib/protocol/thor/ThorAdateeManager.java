/*
 * Fixes the checksum, compression, encoding, crypto and signing parts of an AdapteeManager when it
 * is constructed. Their eight setters are overridden to throw IllegalStateException, so these
 * parts cannot be swapped later. The constructor assigns the inherited fields directly and so
 * bypasses those setters. pubKey is only tested to pick the crypto family and is not stored.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeEncryptor;
import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.ByteDecoder;
import com.jalnelix.android.lib.adaptee.ByteEncoder;
import com.jalnelix.android.lib.adaptee.Compressor;
import com.jalnelix.android.lib.adaptee.Decompressor;
import com.jalnelix.android.lib.adaptee.Decryptor;
import com.jalnelix.android.lib.adaptee.Fingerprinter;
import com.jalnelix.android.lib.adaptee.Signer;
import com.jalnelix.android.lib.adapter.Base64Decoder;
import com.jalnelix.android.lib.adapter.Base64Encoder;
import com.jalnelix.android.lib.adapter.Crc32Hasher;
import com.jalnelix.android.lib.adapter.DeviceIdProvider;
import com.jalnelix.android.lib.adapter.ErrorReporter;
import com.jalnelix.android.lib.adapter.GzipCompressor;
import com.jalnelix.android.lib.adapter.GzipDecoder;

/**
 * Thor使用的{@link AdapteeManager}，校验、压缩、编码、加解密和签名组件不可替换
 *
 */
final class ThorAdateeManager extends AdapteeManager {
    ThorAdateeManager(Context context, String pubKey) {
        checksum = new Crc32Hasher();
        zip = new GzipCompressor();
        unzip = new GzipDecoder();
        encoder = new Base64Encoder();
        decoder = new Base64Decoder();
        // For example, a null pubKey or one of length 0 takes the else branch and gets
        // ThorEncryptor, ThorDecryptor and ThorSigner; any one-character key already selects the
        // V2 trio. Each of the chosen classes gets the same context.
        if (null != pubKey && 0 < pubKey.length()) {
            encryptor = new ThorV2Encryptor(context);
            decryptor = new ThorV2Decryptor(context);
            signer = new ThorV2Signer(context);
        } else {
            encryptor = new ThorEncryptor(context);
            decryptor = new ThorDecryptor(context);
            signer = new ThorSigner(context);
        }
        // These two fields are also set here, but this class does not override their setters.
        statisticsProvider = new DeviceIdProvider();
        crashReporter = new ErrorReporter();
    }

    @Override
    public final void setChecksum(Fingerprinter checksum) {
        // Every override below is final and throws unconditionally, so none of these components
        // can be replaced after construction.
        throw new IllegalStateException("you can't change checksum");
    }

    @Override
    public final void setZip(Compressor zip) {
        throw new IllegalStateException("you can't change zip");
    }

    @Override
    public final void setUnzip(Decompressor unzip) {
        throw new IllegalStateException("you can't change unzip");
    }

    @Override
    public final void setEncoder(ByteEncoder encoder) {
        throw new IllegalStateException("you can't change encoder");
    }

    @Override
    public final void setDecoder(ByteDecoder decoder) {
        throw new IllegalStateException("you can't change decoder");
    }

    @Override
    public final void setEncryptor(AdapteeEncryptor encryptor) {
        throw new IllegalStateException("you can't change encryptor");
    }

    @Override
    public final void setDecryptor(Decryptor decryptor) {
        throw new IllegalStateException("you can't change decryptor");
    }

    @Override
    public final void setSigner(Signer signer) {
        throw new IllegalStateException("you can't change signer");
    }
}
