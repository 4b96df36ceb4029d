package com.installshield.boot;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Encodes file paths for the engine's own URLs: "ismpfile:" (a plain file)
 * and "archive:" ("&lt;file-or-dir&gt;+/&lt;entry&gt;"). Every character but
 * letters, digits and "-_.~/:+" becomes %XX of its UTF-8 bytes, so spaces,
 * '%', '#', '?' and '\' survive the trip through java.net.URL; '+' stays as
 * written so the "+/" that ends an archive's location stays visible.
 */
public class CoreURLUtils {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Encodes a file path for an "ismpfile:" URL.
     */
    public static String encode(String path) {
        if (path == null)
            return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Only ASCII letters and digits are kept, so "é" becomes "%C3%A9".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || "-_.~/:+".indexOf(c) != -1) {
                buf.append(c);
            } else {
                int end = i + 1;
                // a surrogate pair is one character of UTF-8
                if (Character.isHighSurrogate(c) && end < path.length() && Character.isLowSurrogate(path.charAt(end)))
                    end++;
                byte[] bytes = utf8(path.substring(i, end));
                for (int j = 0; j < bytes.length; j++) {
                    buf.append('%');
                    // Shift then mask, because bytes are signed. 0xC3 as a byte is -61, and (>> 4)
                    // & 0xF gives 0xC, written "C".
                    buf.append(HEX.charAt((bytes[j] >> 4) & 0xF));
                    buf.append(HEX.charAt(bytes[j] & 0xF));
                }
                i = end - 1;
            }
        }
        return buf.toString();
    }

    /**
     * Reverses <code>encode</code>. A '%' not followed by two hex digits is
     * kept as it is; '+' is not a space.
     */
    public static String decode(String encoded) {
        // With no '%' there is nothing to decode, so the same string is returned.
        if (encoded == null || encoded.indexOf('%') == -1)
            return encoded;
        StringBuffer buf = new StringBuffer();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < encoded.length()) {
            char c = encoded.charAt(i);
            if (c == '%' && i + 2 < encoded.length() && hex(encoded.charAt(i + 1)) != -1 && hex(encoded.charAt(i + 2)) != -1) {
                // Bytes are gathered across consecutive %XX, so a character of several bytes, such
                // as "%C3%A9", decodes as one.
                bytes.write(hex(encoded.charAt(i + 1)) * 16 + hex(encoded.charAt(i + 2)));
                i += 3;
            } else {
                // Any other character ends a run of bytes; the run is decoded before that
                // character is appended.
                if (bytes.size() > 0) {
                    buf.append(fromUtf8(bytes.toByteArray()));
                    bytes.reset();
                }
                buf.append(c);
                i++;
            }
        }
        if (bytes.size() > 0)
            buf.append(fromUtf8(bytes.toByteArray()));
        return buf.toString();
    }

    /**
     * Encodes "&lt;file-or-dir&gt;+/&lt;entry&gt;" for an "archive:" URL.
     */
    public static String encodeArchiveURLPath(String path) {
        // Uses the same encoding as encode, which keeps '+' so "+/" still marks the end of the
        // archive's location.
        return encode(path);
    }

    /**
     * Reverses <code>encodeArchiveURLPath</code>.
     */
    public static String decodeArchiveURLPath(String encoded) {
        return decode(encoded);
    }

    private static int hex(char c) {
        // Accepts lower-case hex digits too, and returns -1 for any other character.
        return HEX.indexOf(Character.toUpperCase(c));
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback is not reached in practice.
            return s.getBytes();
        }
    }

    private static String fromUtf8(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(b);
        }
    }
}
