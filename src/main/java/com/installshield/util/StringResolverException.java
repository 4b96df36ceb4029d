package com.installshield.util;

/**
 * A string held macros that no string resolver method could resolve.
 */
public class StringResolverException extends Exception {
    /**
     * resolveWithValidation writes "cannot resolve" followed by the comma-separated macros.
     */
    public StringResolverException(String message) {
        super(message);
    }
}
