package com.installshield.wizard.service;

/**
 * The client side of a wizard service. Services are looked up by name through
 * WizardServices.getService and cast to their client interface, which extends this one.
 */
public interface Service {
    /**
     * For a proxied service this returns the name of the definition, not anything from the
     * implementor.
     */
    public String getName();
}
