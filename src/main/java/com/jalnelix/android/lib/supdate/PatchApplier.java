/*
 * Rebuilds a new file from an old file and a patch entirely in memory. applyPatch checks its
 * inputs, reads the whole patch and the whole old file into byte arrays, lets decodePatch produce
 * the new bytes and writes them to the target in one call. decodePatch reads the 32-byte header,
 * opens three GZIP streams over the control, diff and extra blocks, and consumes control triples
 * until newSize bytes exist. Return codes are 1 for success, 2 for a null or empty patch, 3 for a
 * null or empty old file and 4 for a null target; malformed patches raise IOException.
 */
package com.jalnelix.android.lib.supdate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class PatchApplier {
    /*
     * 使用patch文件，合并生成新文件；
     * 注意：合并前，需要自行验证oldFile和patchFile的正确性 ；
     *       合并后，需要自行验证目标targetFile的正确性；
     */
    public static int applyPatch(File oldFile, File targetFile, File patchFile) throws IOException {
        if (oldFile == null || oldFile.length() <= 0) {
            return 3;
        }
        if (targetFile == null) {
            return 4;
        }
        if (patchFile == null || patchFile.length() <= 0) {
            return 2;
        }
        BufferedInputStream oldIn =
                new BufferedInputStream(new FileInputStream(oldFile));

        // Read the entire patch file into a byte array in memory.
        byte[] oldBuffer = new byte[(int) patchFile.length()];
        InputStream in = new FileInputStream(patchFile);
        try {
            readFully(in, oldBuffer, 0, oldBuffer.length);
        } finally {
            in.close();
        }

        // Apply the patch to the old file to produce the new file.
        byte[] newData = readAndPatch(oldIn, (int) oldFile.length(), oldBuffer);

        // Write the patched data to the new file.
        OutputStream out = new FileOutputStream(targetFile);
        try {
            out.write(newData);
        } finally {
            out.close();
        }
        return 1;
    }

    /*
     * Read data from the patch stream and apply it to the old data. Returns
     * a byte array containing the new data.
     */
    public static byte[] readAndPatch(InputStream old, int oldSize, byte[] patchBytes)
            throws IOException {
        /*
         * Read in the old file into a mem buffer.
         */
        byte[] oldData = new byte[oldSize];
        readFully(old, oldData, 0, oldData.length);
        // This closes the stream it was given, so callers must not reuse it.
        old.close();
        return decodePatch(oldData, oldData.length, patchBytes, patchBytes.length);
    }

    /*
     * 合并旧文件和patch文件，生成新文件
     */
    public static byte[] decodePatch(byte[] oldData, int oldSize,
                                     byte[] patchData, int patchSize) throws IOException {
        /*
         * File format:
         *   0   8   header
         *   8   8   X
         *   16  8   Y
         *   24  8   sizeof(newfile)
         *   32  X   gzip(control block)
         *   32+X    Y   gzip(diff block)
         *   32+X+Y  ??? gzip(extra block)
         * with control block a set of triples (x,y,z) meaning "add x bytes
         * from oldfile to x bytes from the diff block; copy y bytes from the
         * extra block; seek forwards in oldfile by z bytes".
         */
        /*
         * Read the header
         */
        DataInputStream patchIn =
                new DataInputStream(new ByteArrayInputStream(patchData, 0, patchSize));

        // The first 8 header bytes are skipped without being inspected.
        patchIn.skip(8);
        long compControlLen = patchIn.readLong();
        long compDataLen = patchIn.readLong();
        long newSizeLong = patchIn.readLong();
        patchIn.close();

        // Rejects lengths that cannot fit. Both compressed blocks must lie within patchSize minus
        // the 32-byte header, and newSize must fit an int because the output is one array. For
        // example, patchSize 100 with X of 60 allows Y of at most 8.
        if (compControlLen < 0 || compDataLen < 0
                || compControlLen > patchSize - 32
                || compDataLen > patchSize - 32 - compControlLen
                || newSizeLong < 0 || newSizeLong > Integer.MAX_VALUE) {
            throw new IOException("Corrupt by wrong patch file.");
        }
        int newSize = (int) newSizeLong;

        /*
         * Set up GZIP streams for the three blocks, and skip the patch header
         * in the patch buffer.
         */
        InputStream ctrlBlockIn = new ByteArrayInputStream(patchData, 0, patchSize);
        // Each block gets its own ByteArrayInputStream over the same array, positioned by skip, so
        // the three streams advance independently.
        ctrlBlockIn.skip(32);
        DataInputStream ctrlBlockDataIn =
                new DataInputStream(new GZIPInputStream(ctrlBlockIn));

        InputStream diffBlockIn = new ByteArrayInputStream(patchData, 0, patchSize);
        diffBlockIn.skip(32 + compControlLen);
        InputStream diffBlockZipIn = new GZIPInputStream(diffBlockIn);

        InputStream extraBlockIn = new ByteArrayInputStream(patchData, 0, patchSize);
        extraBlockIn.skip(32 + compControlLen + compDataLen);
        InputStream extraBlockZipIn = new GZIPInputStream(extraBlockIn);

        /******** Allocate and Clear Memory ********/
        byte[] newData = new byte[newSize];

        /******** DO PATCHING ********/
        int oldPos = 0, newPos = 0;
        // Holds one triple: bytes to add from the diff block, bytes to copy from the extra block,
        // and the signed step applied to oldPos.
        int[] ctrl = new int[3];

        while (newPos < newSize) {
            for (int i = 0; i <= 2; i++) {
                ctrl[i] = ctrlBlockDataIn.readInt();
            }

            /* Sanity-check */
            if (ctrl[0] < 0 || ctrl[0] > newSize - newPos) {
                throw new IOException("Corrupt by wrong patch file.");
            }

            /* Read ctrl[0] bytes from diffBlock stream */
            if (!readFully(diffBlockZipIn, newData, newPos, ctrl[0])) {
                throw new IOException("Corrupt by wrong patch file.");
            }

            /* Add old data to diff string */
            for (int i = 0; i < ctrl[0]; i++) {
                // Old bytes are added only inside [0, oldSize), since earlier steps may move
                // oldPos below zero or past the end; outside that range the diff byte is kept
                // unchanged. Byte addition wraps, so diff 0x05 plus old 0xFE gives 0x03.
                if ((oldPos + i >= 0) && (oldPos + i < oldSize)) {
                    newData[newPos + i] += oldData[oldPos + i];
                }
            }
            /* Adjust pointers */
            newPos += ctrl[0];
            oldPos += ctrl[0];

            /* Sanity-check */
            if (ctrl[1] < 0 || ctrl[1] > newSize - newPos) {
                throw new IOException("Corrupt by wrong patch file.");
            }

            /* Read ctrl[1] bytes from extraBlock stream */
            if (!readFully(extraBlockZipIn, newData, newPos, ctrl[1])) {
                throw new IOException("Corrupt by wrong patch file.");
            }
            /* Adjust pointers */
            newPos += ctrl[1];
            // oldPos moves by the third value, which may be negative, while newPos only advances
            // by the copied extra bytes.
            oldPos += ctrl[2];
        }

        ctrlBlockDataIn.close();
        diffBlockZipIn.close();
        extraBlockZipIn.close();
        return newData;
    }

    /**
     * Loops because read may return fewer bytes than asked. Returns false if the stream ends
     * before len bytes arrive, and true at once when len is 0.
     */
    public static final boolean readFully(InputStream in, byte[] b, int off, int len)
            throws IOException {
        int count = 0, read = 0;
        while (count < len) {
            read = in.read(b, off + count, len - count);
            if (read < 0) {
                return false;
            }
            count += read;
        }
        return true;
    }
}
