package com.installshield.util;

import java.util.Locale;

/**
 * Locale helpers: localized file names and locale display names.
 */
public class LocaleUtils {

    /**
     * Whether the locales a wizard offers include the language of the JVM's default locale;
     * set when the locale is chosen.
     */
    public static boolean isDefaultSupported = true;

    /**
     * Returns the file name with the locale inserted before its extension: style 3 adds
     * language, country and variant, style 2 language and country, style 1 the language
     * ("readme.txt" with en_US and style 2 gives "readme_en_US.txt"). Empty parts are left out;
     * other styles give the name unchanged.
     */
    public static String createLocalizedFileName(String fileName, Locale locale, int style) {
        StringBuffer suffix = new StringBuffer();
        // Each part is added only if the one before it was, so a locale with a variant but no
        // country gets no variant.
        if (style >= 1 && locale.getLanguage().length() > 0) {
            suffix.append('_').append(locale.getLanguage());
            if (style >= 2 && locale.getCountry().length() > 0) {
                suffix.append('_').append(locale.getCountry());
                if (style >= 3 && locale.getVariant().length() > 0) {
                    suffix.append('_').append(locale.getVariant());
                }
            }
        }
        // The extension is looked for only in the last path segment, after either kind of
        // separator.
        int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        // A dot that starts the name, as in ".profile", or lies in a directory name is no
        // extension; the suffix then goes at the end.
        if (dot > sep + 1) {
            return fileName.substring(0, dot) + suffix + fileName.substring(dot);
        }
        return fileName + suffix;
    }

    /**
     * Returns the name of a locale in its own language, e.g. "Deutsch (Deutschland)".
     */
    public static String getLocaleDisplayName(Locale locale) {
        return locale.getDisplayName(locale);
    }
}
