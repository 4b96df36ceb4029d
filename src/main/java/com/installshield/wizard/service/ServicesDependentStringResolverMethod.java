package com.installshield.wizard.service;

import com.installshield.util.StringResolverMethod;

/**
 * A string resolver method that needs the wizard services; it is given them before it is
 * registered.
 */
public interface ServicesDependentStringResolverMethod extends StringResolverMethod {
    /**
     * This is called with the services before the method is registered, so the method may use them
     * from its first resolve on.
     */
    public void initialize(WizardServices services);
}
