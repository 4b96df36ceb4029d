package com.installshield.util;

/**
 * Told of every event logged through the wizard services it is added to.
 */
public interface LogListener {
    /**
     * Gets the same source, type and details the event was logged with.
     */
    public void eventLogged(Object source, String eventType, Object details);
}
