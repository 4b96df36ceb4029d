package com.installshield.product;

/**
 * A suite whose products are separate installers, named by the dynamic
 * product references below it.
 */
public class DynamicSuite extends Product {

    /**
     * It has no state of its own; its products are its DynamicProductReference children.
     */
    public DynamicSuite() {
    }
}
