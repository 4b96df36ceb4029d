package com.installshield.util.rex;

/**
 * A regular expression that cannot be parsed.
 */
public class RegExprSyntaxException extends Exception {

    /**
     * Carries the parser's message as Rex passes it on.
     */
    public RegExprSyntaxException(String message) {
        super(message);
    }
}
