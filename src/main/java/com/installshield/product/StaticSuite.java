package com.installshield.product;

/**
 * A suite whose products are held in its own tree (or referenced
 * statically); it installs them as one product.
 */
public class StaticSuite extends Product {

    public StaticSuite() {
    }
}
