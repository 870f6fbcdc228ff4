/*
 * Wraps an Okio source and returns every read unchanged, while keeping a copy of a body whose
 * first bytes in the sink are 0xFF 0xD8. On each read it searches the new bytes for a 0xFF 0xDA
 * marker and, at most once every 100 ms, sends the buffered prefix that ends at that marker to
 * PJPEGLoaderManager.DELEGATE along with the URL. Copying stops for good at end of stream, on any
 * error, or when a marker lies beyond MAX_SIZE.
 */
package com.qualator.lib.imagehunter.glidehunter.pjpeg;

import android.os.SystemClock;
import android.util.Log;

import com.qualator.lib.imagehunter.ImageHunter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

public class PJPEGForwardingSource extends ForwardingSource {

    private static final int MARKER_START = 0xFF;
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_SOS = 0xDA;

    private static final int MAX_SIZE = 2 * 1024 * 1024;

    private String mUrl;
    private long lastTimeMs;
    /**
     * Holds 0xFF when the previous read ended on that byte, so a marker split across two reads is
     * still found.
     */
    private int lastBufferEndByte;
    private ByteArrayOutputStream stream;

    public PJPEGForwardingSource(String url, Source delegate) {
        super(delegate);
        this.mUrl = url;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long read = super.read(sink, byteCount);
        // Until the configuration is ready, bytes pass through without being copied or searched.
        if (!ImageHunter.configuration().isReady()) return read;
        try {
            if (lastTimeMs == 0 && sink.size() > 2) {
                int start = sink.getByte(0) & 0xFF;
                int soi = sink.getByte(1) & 0xFF;
                if (start == MARKER_START && soi == MARKER_SOI) {
                    stream = new ByteArrayOutputStream();
                }
                // This is set even for non-JPEG data, which ends the check: stream stays null and
                // every later read returns at once.
                lastTimeMs = SystemClock.elapsedRealtime();
            }
            if (stream == null) return read;
            if (read != -1) {
                // New bytes are appended to the end of the sink, so they start at the sink's size
                // minus the count just read.
                long offset = sink.size() - read;
                sink.copyTo(stream, offset, read);
                int start = 0;
                int sos = 0;
                // find the end of the next scan-start marker (0xFF 0xDA), which may span two reads
                for (long i = 0; i < read; i++) {
                    int b = sink.getByte(offset + i) & 0xFF;
                    // A 0xFF carried over from the last read only counts if this read opens with
                    // 0xDA; otherwise it is cleared.
                    if (i == 0 && b != MARKER_SOS) lastBufferEndByte = 0;
                    if (b == MARKER_START) {
                        if (i == read - 1) lastBufferEndByte = MARKER_START;
                        start = MARKER_START;
                        continue;
                    }
                    if (b == MARKER_SOS && (start == MARKER_START || lastBufferEndByte == MARKER_START)) {
                        // This is the length of the buffered prefix through the 0xDA byte.
                        // Example: 100 bytes buffered before, read 50 (150 in total), 0xDA at i =
                        // 9 gives 150 - 50 + 9 + 1 = 110.
                        sos = (int) (stream.size() - read + i + 1);
                        break;
                    }
                    start = 0;
                }
                // MAX_SIZE is 2 * 1024 * 1024 = 2097152 bytes; past that, copying is dropped for
                // the rest of this body.
                if (sos > MAX_SIZE) {
                    stream.reset();
                    stream = null;
                    return read;
                }
                long currentTime = SystemClock.elapsedRealtime();
                // A zero sos means no marker was found in this read, so nothing is sent.
                if (sos > 0 && currentTime - lastTimeMs >= 100L) {
                    byte[] bytes = stream.toByteArray();
                    // Each update gets its own array of exactly sos bytes, which the loader may
                    // overwrite.
                    byte[] data = Arrays.copyOf(bytes, sos);
                    PJPEGLoaderManager.DELEGATE.update(mUrl, data);
                    lastTimeMs = currentTime;
                }
            } else {
                Log.i("P_JPEG", "read progressive jpeg data end");
                lastTimeMs = 0;
                stream.reset();
                stream = null;
            }
        } catch (Throwable t) {
            Log.e("P_JPEG", "read progressive jpeg data exception", t);
            if (stream != null) {
                stream.reset();
                stream = null;
            }
        }
        return read;
    }
}
