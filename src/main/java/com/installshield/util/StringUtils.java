package com.installshield.util;

import java.util.Vector;

/**
 * Small string helpers: white space tests and comma-delimited lists.
 */
public class StringUtils {

    /**
     * Returns whether a string is null, empty or only white space.
     */
    public static boolean isWhitespace(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        // Null and "" count as white space too.
        return true;
    }

    /**
     * Returns whether a string holds any white space character.
     */
    public static boolean containsWhitespace(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (Character.isWhitespace(s.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits a comma-delimited list into its trimmed elements; null or "" gives an empty array.
     */
    public static String[] parseCommaDelimitedString(String s) {
        Vector elements = new Vector();
        if (s != null && s.length() > 0) {
            int start = 0;
            int comma;
            // Every comma splits, with no quoting: "a,,b" gives {"a", "", "b"}.
            while ((comma = s.indexOf(',', start)) >= 0) {
                elements.addElement(s.substring(start, comma).trim());
                start = comma + 1;
            }
            // The part after the last comma is always added: "a," gives {"a", ""}, and " " gives
            // {""}.
            elements.addElement(s.substring(start).trim());
        }
        String[] result = new String[elements.size()];
        elements.copyInto(result);
        return result;
    }

    /**
     * Joins elements with commas; a null element counts as "", a null array gives "".
     */
    public static String createCommaDelimitedString(String[] elements) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; elements != null && i < elements.length; i++) {
            if (i > 0) {
                result.append(',');
            }
            // Commas inside elements are not escaped, so parseCommaDelimitedString splits such an
            // element in two.
            if (elements[i] != null) {
                result.append(elements[i]);
            }
        }
        return result.toString();
    }
}
