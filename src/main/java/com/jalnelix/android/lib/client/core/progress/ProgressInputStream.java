/*
 * Wraps a stream and, after every read, passes the running byte count, the expected total and
 * their ratio to the listener.
 */
package com.jalnelix.android.lib.client.core.progress;

import java.io.IOException;
import java.io.InputStream;

/**
 * A progress Input Stream. It reports the number of bytes read to a listener.
 */


public final class ProgressInputStream extends InputStream {

    private final InputStream source;
    private final ProgressListener listener;
    private long totalBytes;

    private long bytesRead;

    public ProgressInputStream(InputStream source, ProgressListener listener,long totalBytes) {
        this.source = source;
        this.listener = listener;
        this.totalBytes = totalBytes;
    }

    @Override
    public int read() throws IOException {
        int b = source.read();
        // A negative total means the size is unknown, so every read reports -1 for all three
        // values and bytesRead is never updated.
        if (totalBytes < 0){
            listener.onProgressChanged(-1L,-1L,-1.0f);
            return b;
        }
        if (b >= 0){
            bytesRead += 1;
            listener.onProgressChanged(bytesRead,totalBytes,bytesRead*1.0f/totalBytes);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int rc = source.read(buffer,offset,byteCount);
        if (totalBytes < 0){
            listener.onProgressChanged(-1L,-1L,-1.0f);
            return rc;
        }
        // End of stream (-1) is not counted; for example, 500 of 2000 bytes read reports 500, 2000
        // and 0.25.
        if(rc>=0){
            bytesRead += rc;
            listener.onProgressChanged(bytesRead,totalBytes,bytesRead*1.0f/totalBytes);
        }
        return rc;
    }

    @Override
    public void close() throws IOException {
        // Only the read methods and close go to the source; the other InputStream methods keep
        // their default behaviour.
        if(source!=null){
            source.close();
        }
    }


}
