package com.installshield.product;

import com.installshield.wizard.service.MutableOperationState;

/**
 * What the product service offers an action while it installs, replaces or
 * uninstalls: the state of the running operation and a log.
 */
public interface ProductActionSupport {
    /**
     * The state of the whole running operation, not of this action alone.
     */
    public MutableOperationState getOperationState();

    public void logEvent(Object source, String type, Object details);

    /**
     * Records a directory the action created, so that it goes with the
     * product.
     */
    public void putInstalledDirectory(String directory);

    /**
     * Records a file the action wrote, so that it goes with the product.
     */
    public void putInstalledFile(String file);
}
