/*
 * Passes each install-check call on to the wizard's "productService", which is looked up anew on
 * every call and must itself implement InstallChecker.
 */
package com.installshield.product.service.product;

import com.installshield.wizard.service.InstallChecker;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Properties;

/**
 * Checks the installation through the product service of a wizard's
 * services, which runs the checks and keeps the overrides.
 */
public class InstallCheckerImpl implements InstallChecker {
    private WizardServices services;

    public InstallCheckerImpl(WizardServices services) {
        this.services = services;
    }

    /**
     * Nothing is cached, so each public method performs its own lookup and type check before
     * delegating.
     */
    private InstallChecker getProductService() throws ServiceException {
        Service service = services.getService("productService");
        // A service of any other type raises ServiceException with code 315 and its class in the
        // message, rather than a ClassCastException.
        if (!(service instanceof InstallChecker))
            throw new ServiceException(315, "unexpected product service type " + service.getClass());
        return (InstallChecker)service;
    }

    public String[] getCheckNames(String productName, String goal) throws ServiceException {
        return getProductService().getCheckNames(productName, goal);
    }

    /**
     * The returned Properties come straight from the product service.
     */
    public Properties executeChecks(String productName, String[] checkNames, String goal) throws ServiceException {
        return getProductService().executeChecks(productName, checkNames, goal);
    }

    public void overrideChecks(String productName, String[] checkNames) throws ServiceException {
        getProductService().overrideChecks(productName, checkNames);
    }
}
