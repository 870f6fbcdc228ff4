/*
 * Stand-in for the effects SDK's file helper (not served): copies a folder, from the file system or
 * from the app's assets, keeping its tree.
 */
package com.tencent.xmagic.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static boolean copyDir(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        try {
            if (src.isDirectory()) {
                dst.mkdirs();
                String[] names = src.list();
                for (String name : names == null ? new String[0] : names) {
                    if (!copyDir(new File(src, name).getPath(), new File(dst, name).getPath())) {
                        return false;
                    }
                }
                return true;
            }
            try (InputStream in = new FileInputStream(src)) {
                return copy(in, dst);
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the assets folder named assetDir into destDir/assetDir.
     */
    public static boolean copyAssets(Context context, String assetDir, String destDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            File dst = new File(destDir, assetDir);
            if (names == null || names.length == 0) {
                try (InputStream in = context.getAssets().open(assetDir)) {
                    return copy(in, dst);
                }
            }
            dst.mkdirs();
            for (String name : names) {
                if (!copyAssets(context, assetDir + "/" + name, destDir)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(InputStream in, File dst) throws IOException {
        dst.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
