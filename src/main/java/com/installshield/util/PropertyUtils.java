package com.installshield.util;

import java.awt.Color;
import java.awt.SystemColor;
import java.lang.reflect.Field;

/**
 * Reads property values kept as strings, such as the colours of the dialog
 * database and of the Swing colour overrides.
 */
public class PropertyUtils {

    /**
     * Returns the colour a string names, or the fallback when it names none:
     * "SystemColor.control" (a field of java.awt.SystemColor), "Color.red" or
     * "red" (a field of java.awt.Color), or a number such as "#FF8000",
     * "0xFF8000" or "16744448".
     */
    public static Color createColor(String spec, Color fallback) {
        if (spec == null)
            return fallback;
        String s = spec.trim();
        if (s.length() == 0)
            return fallback;
        if (s.startsWith("SystemColor."))
            return colorField(SystemColor.class, s.substring("SystemColor.".length()), fallback);
        if (s.startsWith("Color."))
            return colorField(Color.class, s.substring("Color.".length()), fallback);
        // A bare name is looked up only in Color, so "control" without "SystemColor." gives the
        // fallback.
        if (Character.isLetter(s.charAt(0)))
            return colorField(Color.class, s, fallback);
        try {
            // decode reads "#" and "0x" as hex and a leading "0" as octal, so "010" is 8; bits
            // above the low 24 are ignored.
            return Color.decode(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Color colorField(Class c, String name, Color fallback) {
        try {
            Field f = c.getField(name);
            Object value = f.get(null);
            // A field that exists but holds no colour, such as the int index SystemColor.DESKTOP,
            // gives the fallback.
            return value instanceof Color ? (Color) value : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }
}
