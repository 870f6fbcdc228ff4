/*
 * Abstracts resolving a file's location and moving a file from a source to a target.
 */
package com.peltevan.direct.library.net;

import java.io.File;

@kotlin.Metadata
public interface FileStore {

    public File resolveFile(File file);

    void moveFile(File sourceFile, File targetFile);
}
