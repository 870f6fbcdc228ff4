/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding. One static key and
 * one static 16-byte IV serve both directions, so decrypt reverses encrypt. On any exception
 * either method returns the input array itself, not null.
 */
package com.jalnelix.android.lib.ut.core;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final IvParameterSpec iv = new IvParameterSpec(new byte[16]);
    /**
     * The key is the 16-byte MD5 digest of a fixed string, which makes it an AES-128 key; changing
     * that string leaves earlier ciphertext undecryptable.
     */
    private static final SecretKeySpec key = new SecretKeySpec(md5("YOUR_AES_KEY_SEED"), "AES");

    private static byte[] md5(String string) {
        byte[] hash = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            hash = md5.digest(string.getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return hash;
    }

    public static byte[] encrypt(byte[] array) {
        byte[] encrypted = array;

        try {
            Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encrypted = encryptCipher.doFinal(array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return encrypted;
    }

    public static byte[] decrypt(byte[] array) {
        byte[] decrypted = array;

        try {
            Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
            decrypted = encryptCipher.doFinal(array);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return decrypted;
    }
}
