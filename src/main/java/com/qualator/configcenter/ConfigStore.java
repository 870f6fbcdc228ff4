/*
 * Reads and writes config strings in named private SharedPreferences files, applying AES with
 * Base64 when ConfigCenter.isEncrypted says so. getValue decrypts, then returns the text as a
 * String or parses it with JsonParser. putValue encrypts and commits synchronously, so its result
 * reflects the write. Errors are reported and turned into null or false.
 */
package com.qualator.configcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.qualator.configcenter.util.JsonParser;
import com.qualator.configcenter.util.StorageInfo;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 管理配置的存储
 *
 */
public class ConfigStore {
    private final Executor executor = Executors.newSingleThreadExecutor();

    public <T> T getValue(Context context, final String name, final String key, Class<T> cls) {
        // ConfigCenter reaches this when no context has been set yet.
        if (context == null) {
            throw new NullPointerException("should init first");
        }
        SharedPreferences sp = context.getSharedPreferences(name, 0);
        if (sp != null) {
            // A missing key reads as "", which skips decryption and comes back as "".
            String content = sp.getString(key, "");
            String text = content;
            try {
                if (ConfigCenter.getInstance().isEncrypted() && !TextUtils.isEmpty(content)) {
                    // decrypt returns null on failure, so a corrupt entry yields null for String
                    // requests.
                    text = decrypt("placeholder-key!", content);
                }
                if (cls != null) {
                    if(cls == String.class) {
                        return (T)text;
                    }
                    return JsonParser.parseObject(text, cls);
                }
                return (T)text;
            } catch (Exception e) {
                e.printStackTrace();
                String[] strings = StorageInfo.getStorageInfo();
                StorageInfo.logger.report("ConfigCenter", "WDAppConfigAgentLoadError", "error: ", e.getMessage(),
                        "stackTrace", StorageInfo.getAllStackInformation(e),
                        strings[0], strings[1],
                        strings[2], strings[3]);
                return null;
            }
        }
        return null;
    }

    public static boolean putValue(Context context, final String name, final String key, String value) {
        if (context == null) {
            throw new NullPointerException("should init first");
        }

        SharedPreferences sp = context.getSharedPreferences(name, 0);
        // A null or empty value is not written but still reports success, which handleConfigs
        // treats as a committed write.
        if(!TextUtils.isEmpty(value)) {
            try {
                String input = value;
                if (ConfigCenter.getInstance().isEncrypted()) {
                    input = encrypt("placeholder-key!", value);
                }
                // commit is synchronous and returns whether the write reached disk.
                return sp.edit().putString(key, input).commit();

            } catch (Exception e) {
                String[] strings = StorageInfo.getStorageInfo();
                StorageInfo.logger.report("ConfigCenter", "WDAppConfigAgentWriteError", "error:", key
                        , "stackTrace", StorageInfo.getAllStackInformation(e),
                        strings[0], strings[1],
                        strings[2], strings[3]);
                e.printStackTrace();
                CrashReporter.reportException(context, e);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * AES加密
     */
    protected static String encrypt(String strKey, String strIn) throws Exception {
        // Key bytes come from the string's default-charset encoding; their length sets the AES key
        // size, and only 16, 24 or 32 bytes are accepted.
        byte[] arrB = strKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(arrB, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(strIn.getBytes("UTF-8"));
        // Base64.DEFAULT inserts line breaks, which decode accepts.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * AES解密，失败时返回null
     */
    protected static String decrypt(String strKey, String strIn) {
        // Any failure, such as a wrong key or malformed Base64, is swallowed and gives null.
        try {
            byte[] arrB = strKey.getBytes();
            SecretKeySpec key = new SecretKeySpec(arrB, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(Base64.decode(strIn, Base64.DEFAULT));
            return new String(decrypted, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
