package com.valtarel.remote.utils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salt and salted hash for storing the PIN: the hash is PBKDF2 (HMAC-SHA1) over the PIN with the
 * salt, so the PIN itself is never stored.
 */
public abstract class CryptoUtils
{
    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH_BITS = 160;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random salt in [0, Integer.MAX_VALUE), so it never equals the -1 that marks a missing
     * salt in the preferences.
     */
    public static Integer createRandomSalt()
    {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /**
     * The PBKDF2 hash of the plaintext with the salt's four bytes as salt, as lower-case hex.
     */
    public static String computeSaltedHash(Integer salt, String plaintext)
    {
        // A null salt throws NullPointerException on unboxing. The salt becomes four big-endian
        // bytes, so 1 gives 00 00 00 01. A different byte order would change every stored hash.
        byte[] saltBytes = ByteBuffer.allocate(4).putInt(salt).array();
        // Changing ITERATIONS, KEY_LENGTH_BITS or ALGORITHM changes every hash, so stored PIN
        // hashes would stop matching.
        KeySpec spec = new PBEKeySpec(plaintext.toCharArray(), saltBytes, ITERATIONS, KEY_LENGTH_BITS);
        try
        {
            byte[] hash = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash)
            {
                // 160 bits give 20 bytes, so the result is always 40 hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Hashing with " + ALGORITHM + " failed", e);
        }
    }
}
