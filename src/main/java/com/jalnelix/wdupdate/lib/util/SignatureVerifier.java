/*
 * Checks that a downloaded APK is signed with the same key as the running app. verifySignature
 * opens the APK as a JarFile and reads its classes.dex entry to the end through drainEntry, so
 * that the entry's certificates become available. It then passes them to verifyCertificates, which
 * checks each one against the public key that getApkPublicKey takes from the installed package's
 * first signature. A missing entry, missing certificates or any exception inside the check ends in
 * false.
 */
package com.jalnelix.wdupdate.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名验证工具
 */
public class SignatureVerifier {

    /**
     * 安装包校验
     *
     * @param context 上下文
     * @param file    apk 文件
     * @return true if the package is signed correctly.
     */
    public static boolean verifySignature(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return false;
        }

        Logger.info("start SignatureVerify");
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(file);
            // Only classes.dex is examined, so an APK without that entry fails.
            JarEntry jarEntry = jarFile.getJarEntry("classes.dex");

            if (jarEntry == null) {
                Logger.error("SignatureVerify error jarEntry null");
                return false;
            } else {
                // JarEntry.getCertificates returns null until the entry's data has been read
                // completely, so the drain must come before the certificates are requested.
                drainEntry(jarFile, jarEntry);
            }

            Certificate[] certs = jarEntry.getCertificates();

            if (certs == null) {
                Logger.error("SignatureVerify error certs null");
                return false;
            }

            return verifyCertificates(context, certs);

        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Because the close is in finally, it also runs on the early false returns above.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 获取JarEntry对应的输入流，并且一直读取到文件结尾
     *
     * @param jar   jar file whose entry is being drained.
     * @param entry jar entry to be drained.
     * @throws IOException
     */
    private static void drainEntry(JarFile jar, JarEntry entry)
            throws IOException {
        InputStream in = null;
        try {
            in = jar.getInputStream(entry);
            byte[] buf = new byte[8 * 1024];
            // The data is discarded. Reading it is what makes JarFile check the entry against the
            // signature files, and a mismatch throws SecurityException, which verifySignature
            // catches.
            while (in.read(buf) > 0) {
                // Ignore data
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 校验证书合法性
     *
     * @return true if the package is signed correctly.
     */
    private static boolean verifyCertificates(Context context, Certificate[] pkgCerts)
            throws Exception {
        final PublicKey apkPublicKey = getApkPublicKey(context);
        if (apkPublicKey == null) {
            Logger.error("check error apkPublicKey null");
            return false;
        }

        if (pkgCerts != null && pkgCerts.length > 0) {
            // Each certificate must verify against the app's key. They are checked from last to
            // first, and the first failure returns false.
            for (int i = pkgCerts.length - 1; i >= 0; i--) {
                try {
                    pkgCerts[i].verify(apkPublicKey);
                } catch (Exception e) {
                    Logger.logException(e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Get the public key of application.
     *
     * @param context 上下文
     * @return public key
     */
    private static PublicKey getApkPublicKey(Context context) {
        if (context == null) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            // GET_SIGNATURES returns the installed app's signing certificates, and only
            // signatures[0] is used.
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // A package with no signatures throws here and leads to null, which verifyCertificates
            // treats as a failure.
            ByteArrayInputStream in = new ByteArrayInputStream(pkgInfo.signatures[0].toByteArray());

            X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
            PublicKey key = cert.getPublicKey();
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
