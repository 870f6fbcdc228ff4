/*
 * Base for a request payload that reports its content type and length and writes itself to an
 * output stream, with an optional progress listener attached by withProgress.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.progress.ProgressListener;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public abstract class RequestBody implements Closeable{

    protected ProgressListener mProgressListener;

    @Override
    public void close() throws IOException {
        // Cleanup errors are printed and swallowed, so close() never throws from the listener's
        // cleanup step.
        try{
            if (mProgressListener instanceof Cleanable){
                ((Cleanable) mProgressListener).cleanup();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public abstract String contentType();

    public abstract long contentLength() throws IOException;

    public abstract void writeTo(OutputStream out) throws IOException;

    /**
     * Replaces any earlier listener and returns this body so the call can be chained.
     */
    public RequestBody withProgress(ProgressListener listener) {
        this.mProgressListener = listener;
        return this;
    }
}
