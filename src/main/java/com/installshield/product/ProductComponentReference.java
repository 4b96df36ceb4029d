package com.installshield.product;

/**
 * Marks the place in a product or feature where a component shared with other
 * products is referenced.
 */
public class ProductComponentReference extends ProductBean {

    /**
     * Only a marker: it keeps nothing beyond what ProductBean has.
     */
    public ProductComponentReference() {
    }
}
