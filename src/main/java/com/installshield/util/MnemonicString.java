package com.installshield.util;

/**
 * Strings with a mnemonic: an "&" marks the character that follows as the mnemonic, e.g.
 * "&OK" or "Select a &language"; "&&" stands for a plain "&".
 */
public class MnemonicString {

    /**
     * Returns the string without its mnemonic marker.
     */
    public static String stripMn(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A single "&" is dropped, "&&" becomes one "&", and a trailing "&" is dropped: "Save
            // && &Quit" gives "Save & Quit".
            if (c == '&') {
                if (i + 1 < s.length() && s.charAt(i + 1) == '&') {
                    result.append('&');
                    i++;
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
