/*
 * Encrypts and decrypts short text with a key and an IV that cipher derives from the caller's
 * string, so the two directions match only when both get the same key string. encrypt returns
 * single-line Base64, and decrypt reads Base64 with the DEFAULT flag, which accepts that form too.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key string the caller passes. The key's
 * UTF-8 bytes fill a 32-byte AES key (zero-padded when shorter, cut when longer) and its first
 * 16 bytes are the IV. The cipher text travels as Base64 without line breaks.
 */
public class CryptoUtil {

    public static String encrypt(String plain, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
        // PKCS5 padding rounds up to the next 16-byte block and adds a full block when the input
        // is already aligned. So 5 bytes of text give 16 bytes and 24 Base64 characters, and 16
        // bytes give 32 bytes and 44 characters.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        byte[] keyBytes = new byte[32];
        byte[] b = key.getBytes("UTF-8");
        // The length counts UTF-8 bytes, not characters: a 10-byte key fills bytes 0-9 and leaves
        // bytes 10-31 zero, so the IV copied below ends in six zero bytes.
        System.arraycopy(b, 0, keyBytes, 0, Math.min(b.length, keyBytes.length));

        byte[] iv = new byte[16];
        System.arraycopy(keyBytes, 0, iv, 0, iv.length);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
