/*
 * Makes and keeps a 256-bit AES key for each alias in preferences named "EncryptionHelper", and
 * encrypts and decrypts UTF-8 strings with AES-GCM under it. The output of encrypt, Base64 of a
 * 12-byte random IV followed by the cipher text and its 128-bit tag, is the layout that decrypt
 * takes apart, so both rely on the same constants.
 */
package com.ralrevio.common.encrypt;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.Prefs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM encryption of strings with a secret key that is kept in the app's private preferences.
 */
public class EncryptionHelper {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * @return the key stored under alias, made and stored on first use.
     */
    @NonNull
    public static synchronized SecretKey getPersistentSecretKey(@NonNull Context context, @NonNull String alias)
            throws GeneralSecurityException {
        Prefs prefs = new Prefs(context, "EncryptionHelper");
        byte[] encoded = prefs.getByteArray(alias);
        // Only the first call for an alias makes a key, and the method is synchronized so two
        // first calls cannot store different keys. Later calls return the stored one.
        if (encoded == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            encoded = keyGenerator.generateKey().getEncoded();
            prefs.putByteArray(alias, encoded);
        }
        return new SecretKeySpec(encoded, "AES");
    }

    /**
     * @return Base64 of the random IV followed by the cipher text.
     */
    @NonNull
    public static String encrypt(@NonNull SecretKey secretKey, @NonNull String value) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV on each call, so encrypting the same value twice gives different
        // output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, iv));
        byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // For a 5-byte value the cipher text is 5 bytes plus a 16-byte tag, so out is 12 + 21 = 33
        // bytes, IV first.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
        System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    @NonNull
    public static String decrypt(@NonNull SecretKey secretKey, @NonNull String encrypted) throws GeneralSecurityException {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 bytes are the IV, and the rest, cipher text with its tag, is decrypted. A
        // wrong key or altered input fails the tag check with a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
