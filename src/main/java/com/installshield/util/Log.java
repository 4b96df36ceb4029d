package com.installshield.util;

/**
 * Something events can be logged to; event types are "err", "wrn", "dbg" and the like.
 */
public interface Log {
    /**
     * details may be any object; LogUtils prints it through its toString.
     */
    public void logEvent(Object source, String eventType, Object details);
}
