package com.installshield.product;

/**
 * A feature of a product: a selectable group of components and subfeatures.
 * When it is not active (not selected) nothing below it is installed.
 */
public class ProductFeature extends GenericSoftwareObject {

    /**
     * Everything it keeps comes from GenericSoftwareObject.
     */
    public ProductFeature() {
    }
}
