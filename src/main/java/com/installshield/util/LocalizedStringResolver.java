package com.installshield.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks strings up in resource bundles of the default locale. As the string resolver method
 * "L" it resolves "$L(bundle, key[, arg...])", with {0}, {1}, ... of the string replaced by the
 * arguments.
 */
public class LocalizedStringResolver implements StringResolverMethod {

    public LocalizedStringResolver() {
    }

    /**
     * Returns the string of a bundle's key, or the key itself when the bundle
     * or the key is missing.
     */
    public static String resolve(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            // Falling back to the key shows readable text instead of failing.
            return key;
        }
    }

    /**
     * Returns the string of a bundle's key with {0}, {1}, ... replaced by the
     * arguments.
     */
    public static String resolve(String bundle, String key, String[] args) {
        // The fallback key is formatted too; MessageFormat reads single quotes as escapes, so an
        // apostrophe in the string must be doubled.
        return MessageFormat.format(resolve(bundle, key), (Object[])args);
    }

    public String getName() {
        return "L";
    }

    /**
     * Returns the string of args[1] in bundle args[0], formatted with the remaining arguments
     * if there are any; null when the bundle or the key is missing.
     */
    public String evaluate(String[] args) {
        // Fewer than two arguments, or a missing bundle or key, gives null, unlike the static
        // resolve, which falls back to the key.
        if (args.length < 2) {
            return null;
        }
        String value;
        try {
            value = ResourceBundle.getBundle(args[0]).getString(args[1]);
        } catch (MissingResourceException e) {
            return null;
        }
        if (args.length == 2) {
            return value;
        }
        String[] formatArgs = new String[args.length - 2];
        System.arraycopy(args, 2, formatArgs, 0, formatArgs.length);
        return MessageFormat.format(value, (Object[])formatArgs);
    }
}
