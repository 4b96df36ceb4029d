package com.installshield.wizard.service.log;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;

/**
 * Log service implementor that writes the events the way a wizard log does by itself: errors
 * and warnings (and debug events under is.debug) to System.err.
 */
public class PureJavaLogServiceImpl extends AbstractServiceImplementor {
    /**
     * One shared log whose context is reset for every event.
     */
    private WizardLog log = new WizardLog();

    /**
     * Synchronized because setting the context and logging are two steps on the shared log;
     * interleaved calls would log under another call's context.
     */
    public synchronized void logEvent(String loggingContext, Object source, String eventType, Object details)
        throws ServiceException {
        log.setLoggingContext(loggingContext);
        log.logEvent(source, eventType, details);
    }
}
