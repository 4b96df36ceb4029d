package com.installshield.wizard.service;

/**
 * Names an operation a service runs in the background. Callers wait on the
 * key (synchronized, wait); the service notifies all waiters on it when the
 * operation ends.
 */
public class OperationKey {

    /**
     * A key holds no state; only its identity tells one operation from another.
     */
    public OperationKey() {
    }
}
