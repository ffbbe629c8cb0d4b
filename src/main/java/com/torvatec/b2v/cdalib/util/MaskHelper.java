package com.torvatec.b2v.cdalib.util;

import java.io.UnsupportedEncodingException;

/**
 * This class is used for password masking and unmasking methods.
 */
public class MaskHelper {

    /**
     * Returns a UTF8 masked password: each UTF8 byte of the password is XORed with the first mask byte.
     * @return a UTF8 masked password
     */
    public static String maskUTF8Password(String unmaskedPassword, String maskString) throws Exception {
        // Returns null unless both arguments are non-null. Only the first decoded mask byte is
        // used, and a mask that decodes to zero bytes makes the index below throw.
        String maskedPassword = null;
        if (unmaskedPassword != null && maskString != null) {
            EnDecoder enDecoder = new EnDecoder();
            byte[] maskBytes = enDecoder.stringToByte(maskString);
            byte maskBasicByte = maskBytes[0];

            try {
                byte[] passwordBytes = unmaskedPassword.getBytes("UTF-8");
                for (int i = 0; i < passwordBytes.length; i++) {
                    // XOR with the same byte undoes itself, so demaskPasswordByte reverses this
                    // step: 0x61 ^ 0x5A = 0x3B, and 0x3B ^ 0x5A = 0x61.
                    passwordBytes[i] = (byte) (passwordBytes[i] ^ maskBasicByte);
                }
                maskedPassword = enDecoder.byteToString(passwordBytes);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return maskedPassword;
    }

    /**
     * Unmasks a password which is UTF8 encoded and returns the plaintextPassword in a corresponding UTF8 encoded string.
     * @return the plaintextPassword in a corresponding UTF8 encoded string.
     */
    public static String demaskUTF8Password(String maskedPassword, String maskString) throws Exception {
        // Both arguments must be non-null here. A null result from demaskPasswordByte makes the
        // String constructor throw NullPointerException.
        byte[] hash = demaskPasswordByte(maskedPassword, maskString);

        String text = "";
        try {
            text = new String(hash, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return text;
    }

    /**
     * Inverse of maskUTF8Password that returns the raw unmasked bytes. Returns null if either
     * argument is null.
     */
    public static byte[] demaskPasswordByte(String maskedPassword, String maskString) throws Exception {
        byte[] passwordBytes = null;
        if (maskedPassword != null && maskString != null) {

            EnDecoder enDecoder = new EnDecoder();
            passwordBytes = enDecoder.stringToByte(maskedPassword);
            byte[] maskBytes = enDecoder.stringToByte(maskString);
            byte maskBasicByte = maskBytes[0];

            for (int i = 0; i < passwordBytes.length; i++) {
                passwordBytes[i] = (byte) (passwordBytes[i] ^ maskBasicByte);
            }
        }
        return passwordBytes;
    }
}
