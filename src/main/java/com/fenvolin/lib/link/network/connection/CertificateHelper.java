/*
 * Builds TLS sockets that trust only the certificates in a BKS trust store kept as a file in the
 * app's storage, and maintains that file. initCertificate can seed the file from an asset bundled
 * with the app. downloadCertificate fetches it over HTTP; createTlsSocket calls it when the file
 * is absent, and connection code calls it again after TLS failures. Every path finds the file
 * through getCertPath, so all methods read and write the same file.
 */
package com.fenvolin.lib.link.network.connection;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.util.IdGenerator;
import com.fenvolin.lib.link.util.LinkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 生成tls socket
 */
public class CertificateHelper {

    /**
     * Returns an unconnected socket, which the caller must connect. Any failure, including a store
     * that cannot be opened or parsed, is logged and rethrown as TLSSocketException, which callers
     * treat as the signal to download the store again.
     */
    public static Socket createTlsSocket(Context context) throws LinkException.TLSSocketException {
        Socket socket;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(getCertPath(context));
            if (!file.exists()) {
                // If the download fails, the returned file no longer exists, so the
                // FileInputStream below throws and the call ends in TLSSocketException.
                file = downloadCertificate(context);
            }
            fileInputStream = new FileInputStream(file);
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream truetIn = fileInputStream;
            trustStore.load(truetIn, "KEYSTORE_PASSWORD".toCharArray());

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Null key managers mean the client presents no certificate of its own, and the trust
            // managers accept only server chains anchored in the loaded store rather than in the
            // system defaults.
            sslContext.init(null, trustManagers, null);

            socket = sslContext.getSocketFactory().createSocket();
        } catch (Exception e) {
            LinkLog.error("build tls socket error", e);
            throw new LinkException.TLSSocketException();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return socket;
    }

    private static String getCertPath(Context context) {
        File file = context.getFilesDir();
        // The app's external files directory is used only when internal storage reports no
        // directory; both cases use the same file name.
        if (file == null) {
            file = context.getExternalFilesDir(null);
        }
        String path = file.getAbsolutePath() + "/ks.bks";
        LinkLog.debug("证书路径: " + path);
        return path;
    }

    /**
     * 初始化证书
     *
     * @param context 不能保活的Context,需要Application级别的
     */
    public static void initCertificate(Context context) {
        File file = new File(getCertPath(context));
        if (file.exists()) {
            LinkLog.debug("证书已存在，不需要再次初始化");
            // An existing file is never overwritten here, so a store that was downloaded earlier
            // survives later calls to this method.
            return;
        }
        InputStream input = null;
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            input = context.getAssets().open("suma.bks");
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while((length = input.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            LinkLog.debug("证书初始化成功");
        } catch (IOException e) {
            LinkLog.error("证书初始化错误", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从服务器返回证书，同步执行
     * @param context 不能保活的context
     * @return 返回本地证书
     */
    public synchronized static File downloadCertificate(Context context) {
        File file = new File(getCertPath(context));
        // The old store is deleted before the fetch, so it is gone even when the download then
        // fails. The method is synchronized on the class, so two threads that re-download take
        // turns and each rewrites the file.
        if (file.exists()) {
            file.delete();
        }
        LinkLog.debug("从服务器下载新证书");
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            Request request = new Request.Builder().url(getCertUrl(context)).build();
            OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5L, TimeUnit.SECONDS).build();
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("unexpected code " + response.code());
            }
            byte[] buffer = response.body().bytes();
            fos = new FileOutputStream(file);
            fos.write(buffer);
            LinkLog.debug("证书下载并保存成功");
        } catch (IOException e) {
            LinkLog.error("证书下载并保存成功: ", e);
            // A failed fetch leaves no file behind, yet the File object is still returned, so
            // callers fail when they try to open it.
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public static String getCertUrl(Context context) {
        // A stored boolean preference, false by default, selects the debug endpoint instead of the
        // production one.
        boolean isDebug = IdGenerator.getPrefs(context).getBoolean("link_key_debug", false);
        String url;
        if (isDebug) {
            url = "http://10.2.141.121:8080/conf/andriodcert";
        } else {
            url = "https://msconf.api.example/conf/andriodcert";
        }
        return url;
    }

}
