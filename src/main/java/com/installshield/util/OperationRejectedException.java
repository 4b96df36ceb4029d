package com.installshield.util;

/**
 * An operation was refused, such as suspending an action that cannot be
 * interrupted.
 */
public class OperationRejectedException extends Exception {
    /**
     * Carries no message; the exception type alone tells of the refusal.
     */
    public OperationRejectedException() {
        super();
    }
}
