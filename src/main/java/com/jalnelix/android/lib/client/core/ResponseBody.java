/*
 * Response body that exposes a received stream as an InputStream, a byte array, a ByteBuffer, a
 * String or a file. StreamResponseBody holds the stream and its declared length. withProgress sets
 * a listener that inputStream() uses to wrap the stream; every reading method goes through
 * inputStream(), so each one reports progress. After bytes() or toFile() finishes, the real byte
 * count is cached and returned by contentLength(). The stream is read to its end, so a body is
 * meant to be consumed by only one of these methods.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.client.core.progress.ProgressInputStream;
import com.jalnelix.android.lib.client.core.progress.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/*
 * 网络响应体
 */
public abstract class ResponseBody implements Closeable {
    protected ProgressListener mProgressListener;

    public ResponseBody withProgress(ProgressListener progressListener) {
        this.mProgressListener = progressListener;
        return this;
    }

    /**
     * Rejects a null stream. The length may be -1, which toFile treats as unknown when it reports
     * final progress.
     */
    public static ResponseBody create(long contentLength, final InputStream content) {

        if (content == null) throw new NullPointerException("content == null");

        return new StreamResponseBody(contentLength, content);

    }

    public abstract boolean toFile(File file) throws IOException;

    public abstract InputStream inputStream();

    public abstract byte[] bytes() throws IOException;

    public abstract ByteBuffer byteBuffer() throws IOException;

    public abstract String string() throws IOException;

    public abstract long contentLength();

    public static class StreamResponseBody extends ResponseBody {

        final long contentLength;
        final InputStream stream;
        /**
         * -1 until a full read succeeds. It then holds the actual byte count, which takes
         * precedence over the declared length.
         */
        long contentLengthCache = -1;

        public StreamResponseBody(long contentLength, InputStream stream) {
            this.contentLength = contentLength;
            this.stream = stream;
        }

        public long contentLength() {
            if (contentLengthCache != -1) {
                return contentLengthCache;
            }
            return contentLength;
        }

        public InputStream inputStream() {

            if (mProgressListener != null) {
                // The listener gets the declared length as its total, not the cached one.
                return new ProgressInputStream(stream, mProgressListener, contentLength);
            } else {
                return stream;
            }

        }

        @Override
        public ByteBuffer byteBuffer() throws IOException {


            return ByteBuffer.wrap(bytes());

        }

        @Override
        public byte[] bytes() throws IOException {

            ReadableByteChannel input = null;
            WritableByteChannel output = null;
            byte[] result;

            try {

                // Copies in 1 KB chunks from a channel over the stream, progress-wrapped when a
                // listener is set, into an in-memory buffer.
                input = Channels.newChannel(inputStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                output = Channels.newChannel(buffer);
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024);

                while (input.read(byteBuffer) != -1) {

                    byteBuffer.flip();
                    output.write(byteBuffer);
                    byteBuffer.clear();

                }

                buffer.flush();
                // Declared 100 with 80 read throws. 0 bytes read is accepted and caches 0. A
                // declared length of -1 or 0 skips the check.
                result = buffer.toByteArray();

                // 声明了长度且结果非空时, 校验长度是否一致
                if (contentLength > 0 && contentLength != result.length && result.length != 0) {
                    throw new IOException("convert to bytes fail, because size is not equal");
                }

                contentLengthCache = result.length;

            } finally {

                // Both channels are closed even when reading throws. Close errors are printed, not
                // rethrown, so they do not replace the exception that is already propagating.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return result;

        }

        public String string() throws IOException {
            byte[] bytes = bytes();
            // Decodes with the platform default charset.
            return bytes == null ? null : new String(bytes);
        }

        @Override
        public boolean toFile(File file) throws IOException {

            // Writes the stream to the file under a lock on a sibling "<name>.lock" file. It
            // creates the parent directories, takes the lock, replaces the target, copies, forces
            // to disk and checks the length, then releases everything in finally. It returns false
            // only for a null file or a directory it cannot create; other failures throw
            // IOException.
            ReadableByteChannel input = null;
            FileChannel output = null;

            FileLock fileLock = null;
            FileOutputStream lockSource = null;

            try {

                // 文件为空
                if (file == null) {
                    // This path never reads the stream, so closing here releases it.
                    try {
                        close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                // The absolute form makes getParentFile() return the real directory even for a
                // relative name such as "a.bin".
                file = file.getAbsoluteFile();

                // 目录不存在
                if (!file.getParentFile().exists()) {

                    // 创建一下
                    boolean created = file.getParentFile().mkdirs();

                    // 创建失败或目录仍不存在时, 再尝试创建一次
                    if (!created || !file.getParentFile().exists()) {
                        // Only the result of the last mkdirs decides; if it is false, the stream
                        // is closed and the method returns false.
                        created = file.getParentFile().mkdirs();
                    }

                    if (!created) {
                        try {
                            close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                }

                // The lock is held on a separate .lock file next to the target, not on the target
                // itself, so the target can be deleted and recreated while the lock is held.
                File lockFile = new File(file.getParentFile(), file.getName() + ".lock");

                lockSource = new FileOutputStream(lockFile);

                try {
                    // tryLock returns null when another process holds the lock, and throws on an
                    // overlap inside this JVM; both end in the IOException below.
                    fileLock = lockSource.getChannel().tryLock();
                    if (fileLock == null) {
                        throw new OverlappingFileLockException();
                    }
                } catch (OverlappingFileLockException e) {
                    try {
                        close();
                    } catch (Exception ex) {
                    }
                    // 如果被锁着就别搞了
                    throw new IOException("当前文件被上锁，无法获取文件锁(ResponseBody)");
                }

                // Removes any previous file, then creates an empty one; each step is retried once
                // if it reports failure.
                if (file.exists() && !file.delete()) {
                    file.delete();
                }

                if (!file.exists() && !file.createNewFile()) {
                    file.createNewFile();
                }

                FileOutputStream outputStream = new FileOutputStream(file);

                input = Channels.newChannel(inputStream());
                output = outputStream.getChannel();

                // Copies in 4 KB chunks. total sums what FileChannel.write reports and is later
                // checked against the declared length.
                ByteBuffer byteBuffer = ByteBuffer.allocate(4096);

                long total = 0;

                while (input.read(byteBuffer) != -1) {
                    byteBuffer.flip();
                    int len = output.write(byteBuffer);
                    total += len;
                    byteBuffer.clear();
                }

                // force刷一下, 把当前的字节都刷磁盘
                output.force(false);

                if (!output.isOpen()) {
                    throw new IOException("download fail, because channel is closed");
                }

                if (!file.exists()) {
                    throw new IOException("目标文件不存在，文件下载失败(ResponseBody)");
                }

                // Declared 2048 with 2000 written throws. A declared length of 0 or -1 skips the
                // check.
                if (contentLength > 0 && contentLength != total) {
                    throw new IOException("目标文件存在，但文件长度校验失败(ResponseBody)");
                }

                // 矫正最终进度
                if (contentLength == -1 && mProgressListener != null) {
                    // Runs only when the declared length is -1: 5000 bytes written reports 5000 of
                    // 5000 at 1f. A declared length of 0 gets no final call.
                    mProgressListener.onProgressChanged(total, total, 1f);
                }

                contentLengthCache = total;

                return true;

            } finally {

                // The data channels are closed first, then the lock is released, then the stream
                // holding the lock is closed. Each step catches its own error so the later steps
                // still run.
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 释放文件锁
                if (fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (lockSource != null) {
                    try {
                        lockSource.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        @Override
        public void close() throws IOException {
            // Closes the raw stream directly, not any progress wrapper created by inputStream().
            if (stream != null) {
                stream.close();
            }
        }
    }

}
