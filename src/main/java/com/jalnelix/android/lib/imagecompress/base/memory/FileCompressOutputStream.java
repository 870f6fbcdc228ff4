/*
 * A counting stream that writes to a file; reset truncates the file by closing the current stream
 * and opening a new FileOutputStream on the same file.
 */
package com.jalnelix.android.lib.imagecompress.base.memory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCompressOutputStream extends CompressOutputStream {

    protected File outFile;

    public FileCompressOutputStream(File file) throws IOException {
        super(new FileOutputStream(file));
        this.outFile = file;
    }

    @Override
    public synchronized void reset() {
        // A size of 0 means nothing has been written since the last open, so the close and reopen
        // are skipped.
        if (size != 0) {
            size = 0;
            try {
                out.close();
                out = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
