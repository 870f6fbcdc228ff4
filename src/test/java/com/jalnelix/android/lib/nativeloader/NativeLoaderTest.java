/*
 * Robolectric tests for NativeLoader loading a library from an archive named by an ApkPathResolver
 * and copying it into the app's files directory. The archive helper packs this machine's libz
 * under the name libzz.so, so a library called zz can only come from the archive. A second case
 * checks that a library with no matching entry is neither loaded nor copied.
 */
package com.jalnelix.android.lib.nativeloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {

    /** A real shared library of this machine, packed into an archive as lib/{abi}/libzz.so. */
    private static File archive(Context context, String abi) throws Exception {
        File so = null;
        // The first of these x86_64 and aarch64 Linux directories that holds libz.so.1 is used;
        // later matches are skipped because so is no longer null.
        for (String dir : new String[]{"/lib/x86_64-linux-gnu", "/usr/lib/x86_64-linux-gnu", "/lib/aarch64-linux-gnu", "/usr/lib/aarch64-linux-gnu"}) {
            if (so == null && new File(dir, "libz.so.1").exists()) {
                so = new File(dir, "libz.so.1");
            }
        }
        assertNotNull("no libz on this machine", so);
        File apk = new File(context.getCacheDir(), "bundle.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry path starts with lib/ and the ABI name, so only a lookup for that ABI can
            // find it.
            zip.putNextEntry(new ZipEntry("lib/" + abi + "/libzz.so"));
            zip.write(Files.readAllBytes(so.toPath()));
            zip.closeEntry();
        }
        return apk;
    }

    @Test
    public void libraryMissingFromTheSystemIsLoadedFromTheArchiveTheResolverNames() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The first supported ABI, in lower case, is the one the resolver is expected to be asked
        // about first.
        final String abi = Build.SUPPORTED_ABIS[0].toLowerCase();
        final File apk = archive(context, abi);
        final List<String> asked = new ArrayList<>();
        boolean loaded = NativeLoader.loadLibrary(context, "zz", 7, new ApkPathResolver() {
            @Override
            public String apkPath(Context c, String cpuAbi, String libName) {
                asked.add(cpuAbi + "/" + libName);
                return apk.getPath();
            }
        });
        assertTrue(loaded);
        assertEquals(abi + "/zz", asked.get(0));
        // The copy's name joins lib, the library name, bk and the version argument: zz with 7
        // gives libzzbk7.so.
        assertTrue(new File(context.getFilesDir(), "libzzbk7.so").exists());
    }

    @Test
    public void libraryFoundNowhereIsNotLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This archive overwrites the earlier bundle.apk and holds only a mips entry for libzz, so
        // nothing named other can be found and no copy may be left behind.
        final File apk = archive(context, "mips");
        assertFalse(NativeLoader.loadLibrary(context, "other", 7, (c, cpuAbi, libName) -> apk.getPath()));
        assertFalse(new File(context.getFilesDir(), "libotherbk7.so").exists());
    }
}
