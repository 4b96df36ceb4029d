package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObjectKey;

/**
 * Turns the registry id of an installed software object into its key.
 */
public interface SoftwareObjectKeyStore {

    /**
     * The key of the software object of an id, or null when no object has
     * that id.
     */
    public SoftwareObjectKey getSoftwareObjectKey(Integer id);
}
