package com.installshield.product;

/**
 * A product of a static suite that is referenced rather than held in the
 * suite's own tree.
 */
public class StaticProductReference extends ProductBean {

    public StaticProductReference() {
    }
}
