package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks strings up in resource bundles of the default locale.
 */
public class LocalizedStringResolver {

    /**
     * Returns the string of a bundle's key, or the key itself when the bundle
     * or the key is missing.
     */
    public static String resolve(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Returns the string of a bundle's key with {0}, {1}, ... replaced by the
     * arguments.
     */
    public static String resolve(String bundle, String key, String[] args) {
        return MessageFormat.format(resolve(bundle, key), (Object[])args);
    }
}
