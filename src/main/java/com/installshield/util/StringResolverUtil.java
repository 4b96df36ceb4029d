package com.installshield.util;

import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.WizardServices;

/**
 * Resolves a bean property's value at build time.
 */
public class StringResolverUtil {

    /**
     * Returns the value with its $X(...) tokens resolved, or null, after
     * logging an error, when a token cannot be resolved.
     */
    public static String resolveString(String value, String propertyName, WizardBuilderSupport support, Object bean, WizardServices services) {
        if (value == null)
            return null;
        try {
            // Unresolvable macros throw here instead of staying in the text, so the bean never
            // receives a half-resolved value.
            return services.resolveStringWithValidation(value);
        } catch (StringResolverException e) {
            // The property name is left out when null; the error carries the unresolved macros.
            support.logEvent(bean, "err", "Cannot resolve " + (propertyName != null ? propertyName + " " : "") + value + ": " + e.getMessage());
            return null;
        }
    }
}
