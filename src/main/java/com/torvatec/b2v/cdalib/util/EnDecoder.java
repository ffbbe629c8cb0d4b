package com.torvatec.b2v.cdalib.util;

import java.util.HexFormat;

/**
 * Converts bytes to and from their hexadecimal text form, two digits per byte. Used for the
 * password mask and the masked password, which travel as text in the login query.
 */
public class EnDecoder {

    /**
     * HexFormat is immutable, so one shared instance serves all calls and threads.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /**
     * @return the upper-case hex digits of the bytes
     */
    public String byteToString(byte[] bytes) {
        // For example, bytes 0x0A, 0xFF give "0AFF".
        return HEX.formatHex(bytes);
    }

    /**
     * @return the bytes written as hex digits (either case) in the text
     * @throws IllegalArgumentException if the text has an odd length or a non-hex character
     */
    public byte[] stringToByte(String text) {
        // Parsing ignores case, so byteToString output always round-trips.
        return HEX.parseHex(text);
    }
}
