package com.installshield.product;

/**
 * A bean with an install location of its own, absolute or relative to its
 * parent's; the product tree resolves it.
 */
public interface Locatable {
    /**
     * This may be null, as DynamicProductReference returns until its location is set.
     */
    public String getInstallLocation();
}
