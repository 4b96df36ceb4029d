package com.installshield.util.rex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Matches text against regular expressions in the syntax of java.util.regex.
 */
public class Rex {

    /**
     * Tells whether the whole text matches the expression.
     */
    public static boolean matches(String text, String expression) throws RegExprSyntaxException {
        try {
            // The whole text must match, not a part; the expression is compiled anew on each call.
            return Pattern.matches(expression, text);
        } catch (PatternSyntaxException e) {
            // Only the parser's message is carried over.
            throw new RegExprSyntaxException(e.getMessage());
        }
    }
}
