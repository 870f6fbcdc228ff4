/*
 * Fingerprints the byte half of a pair as a CRC32 checksum prefixed with "crc32;"; the string half
 * of the pair is not read.
 */
package com.jalnelix.android.lib.adapter;

import android.util.Pair;

import com.jalnelix.android.lib.adaptee.Fingerprinter;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * CRC32 fingerprint
 */
public final class Crc32Hasher implements Fingerprinter {

    /**
     * One CRC32 per thread, so concurrent callers never share checksum state; the reset after each
     * use keeps every call independent of the last.
     */
    private static final ThreadLocal<CRC32> crcCache = new ThreadLocal<CRC32>();

    private static String formatCrc(byte[] bufferBytes) {
        // Example: an empty array has checksum 0, giving "crc32;0"; the decimal value ranges from
        // 0 to 4294967295.
        return "crc32;" + computeCrc32(bufferBytes);
    }

    private static long computeCrc32(byte[] bufferBytes) {
        CRC32 crc = crcCache.get();
        if (crc == null) {
            crc = new CRC32();
            crcCache.set(crc);
        }
        crc.update(bufferBytes);
        long value = crc.getValue();
        crc.reset();
        return value;
    }

    @Override
    public String fingerprint(Pair<byte[], String> pair) throws IOException {
        if (pair == null) {
            throw new IllegalArgumentException("pair == null");
        }
        if (pair.first == null) {
            throw new IllegalArgumentException("pair.first == null");
        }
        return formatCrc(pair.first);
    }

}
