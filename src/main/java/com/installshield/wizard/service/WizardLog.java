package com.installshield.wizard.service;

import com.installshield.wizard.service.log.LogService;

/**
 * The log of a wizard. Event types are "err", "wrn", "dbg" and others, optionally subclassed
 * ("dbg.jvm", see subclassEvent). By itself the log writes error and warning events, and debug
 * events when the system property is.debug is set, to System.err with the logging context, the
 * class of the source and the details (the stack trace of a Throwable when is.debug is set).
 * Once a log service is set, events go to that service instead.
 */
public class WizardLog {
    private String loggingContext = null;
    private LogService logService = null;

    public WizardLog() {
    }

    public String getLoggingContext() {
        return loggingContext;
    }

    public void setLoggingContext(String loggingContext) {
        this.loggingContext = loggingContext;
    }

    /**
     * Forwards further events to a log service; a service that is not a LogService is ignored.
     */
    public void setLogService(Service logService) {
        if (logService instanceof LogService) {
            // Anything that is not a LogService, null included, leaves the previous service in
            // place; a service once set cannot be removed here.
            this.logService = (LogService) logService;
        }
    }

    public void logEvent(Object source, String eventType, Object details) {
        if (logService != null) {
            try {
                logService.logEvent(loggingContext, source, eventType, details);
                // Only a service call that succeeds ends here; a ServiceException falls through to
                // the log's own output.
                return;
            } catch (ServiceException e) {
                // the event is written by the log itself below
            }
        }
        // This is read for every event, so setting is.debug while the wizard runs takes effect at
        // once.
        boolean debug = System.getProperty("is.debug") != null;
        // Types are matched by prefix, so subclassed types such as "dbg.jvm" follow their base
        // type. A null type is dropped.
        if (eventType == null
            || !(eventType.startsWith("err") || eventType.startsWith("wrn") || (debug && eventType.startsWith("dbg")))) {
            return;
        }
        StringBuffer line = new StringBuffer();
        line.append('[').append(eventType).append("] ");
        if (loggingContext != null && loggingContext.length() > 0) {
            line.append(loggingContext).append(" - ");
        }
        if (source != null) {
            line.append(source.getClass().getName()).append(": ");
        }
        // Null details are printed as "null".
        line.append(details);
        // Locking System.err keeps a line and its stack trace together when other writers also
        // lock System.err.
        synchronized (System.err) {
            System.err.println(line.toString());
            if (debug && details instanceof Throwable) {
                ((Throwable) details).printStackTrace();
            }
        }
    }

    /**
     * Returns the event type for a subtype of an event type, e.g. "dbg.jvm".
     */
    public static String subclassEvent(String type, String subtype) {
        // Neither part is checked, so a null subtype gives "dbg.null".
        return type + "." + subtype;
    }
}
