/*
 * Supplies the FileChannel that FileChannelRequestBody opens lazily on its first use.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.nio.channels.FileChannel;

interface FileChannelProvider {
    FileChannel openChannel() throws IOException;
}
