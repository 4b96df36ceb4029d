package com.installshield.util;

/**
 * A process could not be run. Unchecked: the RPM actions call methods that
 * declare it from methods that do not.
 */
public class ProcessExecException extends RuntimeException {
    public ProcessExecException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString(), and the cause is kept for its stack trace.
     */
    public ProcessExecException(Exception cause) {
        super(cause);
    }
}
