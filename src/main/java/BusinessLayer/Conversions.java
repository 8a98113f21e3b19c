/*
 * Turns text into the uppercase hex of its UTF-8 bytes, and hex strings back into bytes, two hex
 * digits per byte.
 */
package BusinessLayer;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text, hex strings and bytes.
 */
public class Conversions {

    public static String asciiStringtoHexString(String ascii) {
        byte[] b = ascii.getBytes(StandardCharsets.UTF_8);
        return toHex(b);
    }

    public static String toHex(byte[] b) {
        return toHex(b, 0, b.length);
    }

    public static byte[] hexStringtohexByte(String hex) {
        // Each pair of digits makes one byte, so "3F00" gives {0x3F, 0x00}; an odd last digit is
        // left out because the length is halved.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String toHex(byte[] b, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // Masking with 0xFF keeps a negative byte to two digits, so (byte) 0xA4 prints as A4.
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
