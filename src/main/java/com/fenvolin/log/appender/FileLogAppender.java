/*
 * Buffers formatted messages and appends them to a log file once enough has built up, or on every
 * write when a subclass asks for immediate flushing. Subclasses choose the file through
 * getLogFilePath, which is asked again for every write, and flush pushes out whatever is pending.
 * A write is skipped, with an internal error logged, when the log is null, LogConfig has no
 * context, or external storage is not mounted.
 */
package com.fenvolin.log.appender;

import android.os.Environment;
import android.text.TextUtils;

import com.fenvolin.lib.log.InternalLog;
import com.fenvolin.lib.log.LogBean;
import com.fenvolin.lib.log.LogConfig;

import java.io.File;
import java.io.FileOutputStream;

public class FileLogAppender extends LogAppender {

    private StringBuffer buffer = new StringBuffer();

    public FileLogAppender(String tag) {
        super(tag);
    }

    @Override
    protected void write(LogBean log, String formattedMessage) {
        if (null == log) {
            InternalLog.error("log is null so can't output");
            return;
        }

        if (null == LogConfig.getContext()) {
            InternalLog.error("You should call LogConfig.getContext() before use FileLogAppender");
            return;
        }

        if (!isStorageMounted()) {
            InternalLog.error("can't output log to File because SD Card is not ready ");
            return;
        }

        buffer.append(formattedMessage);

        byte[] msgBytes = buffer.toString().getBytes();

        // Example: with 1000-byte messages the buffer holds 5000 bytes after five writes and keeps
        // waiting. The sixth message makes 6000, which reaches the 5120-byte threshold, so all of
        // it is written.
        if (!(shouldFlushImmediately() || msgBytes.length >= 5 * 1024)) {
            return;
        }

        writeBytes(msgBytes);
        // The buffer is cleared even when writeBytes only logged an error, so those messages are
        // not tried again.
        buffer.delete(0, buffer.length());
    }

    private void writeBytes(byte[] msgBytes) {
        String path = getLogFilePath();
        if (TextUtils.isEmpty(path)) {
            InternalLog.error("can't crate log file, plaese check");
            return;
        }

        String logDir = LogConfig.getLogDir();
        createDirectory(logDir);

        FileOutputStream fos = null;
        try {
            // Append mode keeps the earlier content of a reused file.
            fos = new FileOutputStream(path, true);
            fos.write(msgBytes, 0, msgBytes.length);
            fos.flush();
        } catch (Exception e) {
            InternalLog.error("can't write log，error：" + e);
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                    fos = null;
                } catch (Exception e) {
                }
            }
        }
    }

    protected String getLogFilePath() {
        // This base class uses one fixed file; AppLogAppender replaces it with size-limited
        // rotation.
        return LogConfig.getLogDir() + File.separator + "applog";
    }

    @Override
    public void flush() {
        if (buffer == null || buffer.length() <= 0) return;

        synchronized (buffer) {
            writeBytes(buffer.toString().getBytes());
            buffer.delete(0, buffer.length());
        }
        InternalLog.debug("flush cache log to file");
    }

    private void createDirectory(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean isFileBased() {
        return true;
    }

    protected boolean shouldFlushImmediately() {
        return false;
    }
}
