package com.installshield.wizard.service.log;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The "logService": receives the events of wizard logs that were switched to it
 * (WizardLog.setLogService).
 */
public interface LogService extends Service {
    /**
     * One service can take events from several wizard logs, and loggingContext tells which one an
     * event came from.
     */
    public void logEvent(String loggingContext, Object source, String eventType, Object details)
        throws ServiceException;
}
