package com.peltevan.direct.library.librarybase.util;

import android.content.Context;
import android.net.Uri;

import com.fenvolin.wdutils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Puts images into the device's album.
 */
public class BitmapLoader {

    /**
     * Copies the file into the album as a JPEG (PNG by its name); false when nothing was stored.
     */
    public static boolean saveFile(Context context, final File file) {
        MediaStoreUtils.Images.ImagesMimeType type = file.getName().toLowerCase().endsWith(".png")
                ? MediaStoreUtils.Images.ImagesMimeType.PNG : MediaStoreUtils.Images.ImagesMimeType.JPEG;
        try {
            Uri uri = MediaStoreUtils.Images.saveImage(context, type, "DCIM/wd_media", file.getName(), file.getName(),
                    file.getName(), new MediaStoreUtils.WriteCallback() {
                        @Override
                        public void write(OutputStream os) {
                            FileInputStream in = null;
                            try {
                                in = new FileInputStream(file);
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    os.write(buffer, 0, n);
                                }
                            } catch (IOException e) {
                                throw new IllegalStateException(e);
                            } finally {
                                IoUtils.closeQuietly(in);
                            }
                        }
                    });
            return uri != null;
        } catch (IOException e) {
            return false;
        }
    }
}
