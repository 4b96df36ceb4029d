package com.installshield.product;

/**
 * A component of a product: the software object that carries the actions
 * doing the install work, all at the component's install location.
 */
public class ProductComponent extends GenericSoftwareObject {

    /**
     * Everything it keeps comes from GenericSoftwareObject.
     */
    public ProductComponent() {
    }
}
