package com.installshield.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of resource content and their lower-case hex form, which names
 * the "md5/&lt;hex&gt;" entries of an archive.
 */
public class MD5 {

    private static final String HEX = "0123456789abcdef";

    /**
     * Returns the lower-case hex text of a digest.
     */
    public static String toHex(byte[] digest) {
        StringBuffer buf = new StringBuffer(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // The shift keeps the sign, so the high nibble is masked: byte 0xAB (-85) gives "ab",
            // not a negative index.
            buf.append(HEX.charAt((digest[i] >> 4) & 0xF));
            buf.append(HEX.charAt(digest[i] & 0xF));
        }
        return buf.toString();
    }

    /**
     * Reads a stream to its end and returns the MD5 digest of its bytes; the
     * stream is not closed.
     */
    public static byte[] digest(InputStream in) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Rethrown as IOException so callers handle one exception type; every Java platform is
            // required to provide MD5.
            throw new IOException(e.getMessage());
        }
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            md.update(buf, 0, n);
        return md.digest();
    }
}
