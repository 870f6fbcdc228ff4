/*
 * Supports mark and reset by saving and restoring the position of the stream's FileChannel.
 * readlimit is ignored, so a reset can rewind any distance back to the mark.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * FileInputStream 扩展，支持 mark reset 操作，注意，这里由于用的是文件的 position，当前读取次数到达 mark 位置时可
 * 重置位置到该 mark，但并不会恢复该 mark 后读取的文件缓存
 */
public class MarkableFileInputStream extends FilterInputStream {

    private FileChannel myFileChannel;
    /**
     * -1 means there is no usable mark: either mark was never called, or the position could not be
     * read.
     */
    private long mark = -1;

    public MarkableFileInputStream(final FileInputStream fis) {
        super(fis);
        this.myFileChannel = fis.getChannel();
    }

    @Override
    public synchronized void mark(final int readlimit) {
        try {
            mark = myFileChannel.position();
        } catch (final IOException ex) {
            // A failed position lookup also clears any earlier mark, so the next reset throws.
            mark = -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (mark == -1) {
            throw new IOException("not marked");
        }
        myFileChannel.position(mark);
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
