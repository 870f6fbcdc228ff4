/*
 * Derives where an optimized dex file goes from the source archive path and an output directory.
 * It also probes whether the runtime has the lex class loader, which decides the output extension.
 */
package com.qualator.framework.bundle;

class DexPathUtils {
    /**
     * Output optimized dex file's path
     */
    public static String buildOptimizedPath(final String dexFile, final String outpath) {
        if (dexFile == null || outpath == null) {
            return null;
        }
        // Example: dexFile "/data/app/base.apk" and outpath "/cache" give "/cache/base.dex", or
        // "/cache/base.lex" when lex is enabled. Only the last dot of the file name is cut.
        StringBuilder builder = new StringBuilder(80);
        builder.append(outpath);

        if (!outpath.endsWith("/")) {
            builder.append("/");
        }

        String fileName = dexFile;
        final int lastSlash = dexFile.lastIndexOf("/");

        if (lastSlash >= 0) {
            fileName = dexFile.substring(lastSlash + 1);
        }

        final int lastDot = fileName.lastIndexOf(".");
        if (lastDot < 0) {
            builder.append(fileName);
        } else {
            builder.append(fileName, 0, lastDot);
        }

        builder.append(DispatchClassLoader.lexEnabled ? ".lex" : ".dex");

        return builder.toString();
    }

    public static boolean isLexSupported() {
        try {
            Class.forName("dalvik.system.LexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
