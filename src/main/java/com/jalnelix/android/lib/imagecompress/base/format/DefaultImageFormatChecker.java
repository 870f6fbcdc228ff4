/*
 * Tells an image's format by comparing fixed byte signatures at fixed offsets of the header. JPEG
 * is tried first, then PNG, then WebP, and a header that matches none is UNKNOWN. startsWith
 * checks every comparison against readSize first, so a short read simply fails to match.
 */
package com.jalnelix.android.lib.imagecompress.base.format;

/**
 * Checks the signatures of JPEG (FF D8 FF), PNG (89 'PNG' 0D 0A 1A 0A) and WebP ('RIFF' size
 * 'WEBP').
 */
public class DefaultImageFormatChecker implements ImageFormatChecker {

    private static final byte[] JPEG_HEADER = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};
    private static final byte[] RIFF_HEADER = {'R', 'I', 'F', 'F'};
    private static final byte[] WEBP_HEADER = {'W', 'E', 'B', 'P'};

    @Override
    public int getHeaderSize() {
        // Twelve bytes are enough for the longest check, the WebP tag at offsets 8 to 11.
        return 12;
    }

    @Override
    public ImageFormat determineFormat(byte[] header, int readSize) {
        if (startsWith(header, readSize, 0, JPEG_HEADER)) {
            return ImageFormat.JPEG;
        }
        if (startsWith(header, readSize, 0, PNG_HEADER)) {
            return ImageFormat.PNG;
        }
        // WebP needs both tags, and bytes 4 to 7 between them are skipped, since they hold a size
        // and not a fixed value.
        if (startsWith(header, readSize, 0, RIFF_HEADER) && startsWith(header, readSize, 8, WEBP_HEADER)) {
            return ImageFormat.WEBP;
        }
        return ImageFormat.UNKNOWN;
    }

    private static boolean startsWith(byte[] header, int readSize, int offset, byte[] signature) {
        // With readSize 5, the 8-byte PNG check returns false here without reading, so a short
        // read falls through to UNKNOWN.
        if (header == null || readSize < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (header[offset + i] != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
