/*
 * Works out the app's distribution channel and build number and caches both in static fields. It
 * first asks Walle for a channel value in the APK; otherwise it reads META-INF/channel.data from
 * the installed APK. Either source gives a byte string cut at fixed byte markers: the segment
 * after the prefix is decrypted into the channel, and the text after the channel end marker
 * becomes the build number. Failures or empty results fall back to manifest meta-data, then to
 * default strings. Both getters share the class lock and one loader.
 */
package com.jalnelix.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.geili.fenvolin.util.SafeUtil;
import com.meituan.android.walle.WalleChannelReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

final class ChannelReader {

    /**
     * Cached results; null until loadChannelInfo runs, after which its finally block leaves both
     * non-empty.
     */
    private static volatile String channel;

    private static volatile String buildNum;

    /**
     * A null context yields null here, whereas getBuildNum returns its default; only a non-empty
     * cached value skips loading.
     */
    public static synchronized String getChannel(Context context){
        if (context == null)
            return null;

        if (!TextUtils.isEmpty(channel))
            return channel;

        loadChannelInfo(context);

        return channel;
    }

    /**
     * Fills both fields in one pass, so whichever getter runs first also primes the other.
     */
    private static void loadChannelInfo(Context context){
        com.meituan.android.walle.ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context);
        String channelName = null;
        ByteArrayOutputStream bos = null;
        InputStream is = null;
        JarFile jarFile = null;
        try {
            if (channelInfo != null) {
                // ISO-8859-1 maps each byte to one char, so char offsets equal byte offsets and
                // getBytes with the same charset later restores the exact bytes.
                byte[] decoded = Base64.decode(channelInfo.getChannel(), Base64.DEFAULT);
                channelName = new String(decoded, "ISO-8859-1");
            } else {
                // The package code path is the installed APK, opened as a jar to read the channel
                // entry directly.
                jarFile = new JarFile(context.getPackageCodePath());
                ZipEntry entry = jarFile.getEntry("META-INF/channel.data");
                // Without the entry, channelName stays null and only the finally fallbacks apply.
                if (entry != null) {
                    is = jarFile.getInputStream(entry);

                    if (is == null) {
                        channel = readChannelName(context);
                        buildNum = readBuildNumber(context);

                        // The finally block still runs after this return, closing the jar.
                        return;
                    }

                    bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    channelName = new String(bos.toByteArray(), "ISO-8859-1");
                }
            }

            // The data is laid out as prefix marker, encrypted channel, channel end marker, build
            // number, build end marker; the build number is stored as plain text.
            if (!TextUtils.isEmpty(channelName)) {
                //获取渠道和buildNum
                byte[] prefix = new byte[]{
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x01, 0x43, 0x4B, 0x00, 0x01
                };

                byte[] postfix = new byte[]{
                        0x04, 0x03, 0x43, 0x4B
                };

                byte[] buildNumPostfix = new byte[]{
                        0x06, 0x05, 0x43, 0x4B
                };

                String pre = new String(prefix, "ISO-8859-1");
                String post = new String(postfix, "ISO-8859-1");
                String toChannelData = new String(buildNumPostfix, "ISO-8859-1");

                int prefixIndex = channelName.indexOf(pre);

                int fixIndex = channelName.lastIndexOf(post);
                // If a marker is missing the bounds can come out invalid; substring then throws,
                // and the catch and finally fall back to meta-data.
                byte[] channelBytes = channelName.substring(prefixIndex + pre.length(), fixIndex).getBytes("ISO-8859-1");
                // The decrypted bytes are turned into text with the platform default charset.
                byte[] ret = SafeUtil.decryptRequestData(context, channelBytes, "3.0.1");
                channel = new String(ret);

                int channelDataIndex = channelName.lastIndexOf(post);
                int buildNumIndex = channelName.lastIndexOf(toChannelData);
                buildNum = channelName.substring(channelDataIndex + post.length(), buildNumIndex);
            }
        } catch (Exception e) {
            // Failures are only logged; whatever was set before the error stays.
            Log.i("VDAppChannel", "obtain app channel error");
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every path, so any empty result is replaced by manifest meta-data or the
            // default string.
            if (TextUtils.isEmpty(channel))
                channel = readChannelName(context);

            if (TextUtils.isEmpty(buildNum))
                buildNum = readBuildNumber(context);
        }
    }

    /**
     * Unlike getChannel, the cache is checked before the context, and a null context returns the
     * default without storing it.
     */
    public static synchronized String getBuildNum(Context context) {
        if (!TextUtils.isEmpty(buildNum))
            return buildNum;
        if (context == null)
            return "default_buildNum";
        loadChannelInfo(context);
        return buildNum;
    }

    private static String readBuildNumber(Context context) {
        if (context == null)
            return "default_buildNum";
        String buildNum = readMetaData(context, "KD_BUILD_NUM");
        return buildNum == null ? "default_buildNum" : buildNum;
    }


    private final static String readChannelName(Context context) {
        if (context == null) {
            return "default_channel";
        }

        String channel = readMetaData(context, "KD_CHANNEL");

        return TextUtils.isEmpty(channel) ? "default_channel" : channel;
    }

    /**
     * Returns null when the package manager, meta-data or key is absent, when the value is empty,
     * or when any Throwable occurs.
     */
    private static String readMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null)
                return null;

            Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                String value = metaData.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
