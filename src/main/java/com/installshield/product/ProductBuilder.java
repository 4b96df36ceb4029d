package com.installshield.product;

/**
 * A product bean with work to do when the installer is built.
 */
public interface ProductBuilder {
    /**
     * Called at build time only; ProductAction implements it with an empty default.
     */
    public void build(ProductBuilderSupport support);
}
