package com.installshield.util;

/**
 * Gives code that has no wizard services at hand a log to write to: events
 * are printed on System.err.
 */
public class LogUtils {
    /**
     * One log shared by the whole JVM; each event is one line, "type: source: details".
     */
    private static Log log = new Log() {
        public void logEvent(Object source, String eventType, Object details) {
            System.err.println(eventType + ": " + source + ": " + details);
        }
    };

    public static Log getLog() {
        return log;
    }
}
