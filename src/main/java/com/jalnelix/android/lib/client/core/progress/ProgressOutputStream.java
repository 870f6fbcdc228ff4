/*
 * Writes through to a sink and, after each write, reports the running byte count, the expected
 * total and their ratio to the listener.
 */
package com.jalnelix.android.lib.client.core.progress;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends OutputStream {

    private final OutputStream sink;
    private final ProgressListener listener;
    private long totalBytes;

    private long bytesWritten;

    public ProgressOutputStream(OutputStream sink, ProgressListener listener,long totalBytes) {
        this.sink = sink;
        this.listener = listener;
        this.totalBytes = totalBytes;
    }

    @Override
    public void write(byte[] bytes, int offset, int byteCount) throws IOException {
        sink.write(bytes, offset, byteCount);
        // With a negative total the size is unknown: the listener gets -1 for every value, and no
        // count is kept.
        if (totalBytes < 0){
            listener.onProgressChanged(-1L,-1L,-1.0f);
            return;
        }
        // The count added is byteCount, capped at bytes.length; writing 300 bytes of a 1024-byte
        // array with a total of 1200 reports 300, 1200 and 0.25.
        if (byteCount<bytes.length){
            bytesWritten += byteCount;
        }else{
            bytesWritten += bytes.length;
        }
        listener.onProgressChanged(bytesWritten,totalBytes,bytesWritten*1.0f/totalBytes);
    }

    @Override
    public void write(int oneByte) throws IOException {
        sink.write(oneByte);
        if (totalBytes < 0){
            listener.onProgressChanged(-1L,-1L,-1.0f);
            return;
        }
        bytesWritten += 1;
        listener.onProgressChanged(bytesWritten,totalBytes,bytesWritten*1.0f/totalBytes);
    }

    @Override
    public void flush() throws IOException {
        // flush and close go straight to the sink without reporting progress.
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        if(sink != null){
            sink.close();
        }
    }
}
