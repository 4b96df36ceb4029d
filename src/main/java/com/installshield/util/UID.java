/*
 * Takes the text form of a random UUID and keeps every character but the hyphens, upper-casing the
 * letters, so 36 characters become 32.
 */
package com.installshield.util;

import java.util.UUID;

/**
 * Creates unique identifiers (32 upper-case hexadecimal digits).
 */
public class UID {

    public static String createUIDAsString() {
        String uuid = UUID.randomUUID().toString();
        StringBuffer uid = new StringBuffer();
        for (int i = 0; i < uuid.length(); i++) {
            if (uuid.charAt(i) != '-') {
                // Digits pass through toUpperCase unchanged.
                uid.append(Character.toUpperCase(uuid.charAt(i)));
            }
        }
        return uid.toString();
    }
}
