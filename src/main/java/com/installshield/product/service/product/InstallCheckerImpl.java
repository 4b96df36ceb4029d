package com.installshield.product.service.product;

import com.installshield.wizard.service.InstallChecker;
import com.installshield.wizard.service.WizardServices;

/**
 * Checks the installation through the product service of a wizard's
 * services.
 */
public class InstallCheckerImpl implements InstallChecker {
    private WizardServices services;

    public InstallCheckerImpl(WizardServices services) {
        this.services = services;
    }
}
