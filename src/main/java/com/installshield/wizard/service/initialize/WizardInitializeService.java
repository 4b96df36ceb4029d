package com.installshield.wizard.service.initialize;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The "wizardInitializeService": asked once before the wizard shows its first bean whether the
 * wizard may run here. A ServiceException of severity 3 stops the wizard.
 */
public interface WizardInitializeService extends Service {
    /**
     * Returning normally lets the wizard go on; only a ServiceException of severity 3 stops it.
     */
    public void wizardInitializing() throws ServiceException;
}
