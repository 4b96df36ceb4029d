package com.installshield.exception;

/**
 * An unchecked wrapper for an exception that the program does not expect to
 * happen, such as an SQL error on the dialog database.
 */
public class UnexpectedException extends RuntimeException {

    public UnexpectedException(Throwable cause) {
        // The message becomes cause.toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Prints an exception that is caught and not passed on.
     */
    public static void report(Throwable t) {
        t.printStackTrace();
    }
}
