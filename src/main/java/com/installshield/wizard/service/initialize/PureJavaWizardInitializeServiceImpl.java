package com.installshield.wizard.service.initialize;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

/**
 * Wizard initialize service implementor for any Java platform: there is nothing to check.
 */
public class PureJavaWizardInitializeServiceImpl extends AbstractServiceImplementor {

    /**
     * Never throws, so with this implementor the wizard always runs.
     */
    public void wizardInitializing() throws ServiceException {
    }
}
