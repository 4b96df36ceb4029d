package com.installshield.product;

import com.installshield.util.Condition;

import java.beans.Transient;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * A condition of a software object in a product tree: the object is installed
 * only while its conditions are met.
 */
public abstract class ProductBeanCondition extends Condition {
    /**
     * The bean the condition belongs to; null until set.
     */
    private ProductBean productBean = null;

    @Transient
    public ProductBean getProductBean() {
        return productBean;
    }

    public void setProductBean(ProductBean productBean) {
        this.productBean = productBean;
    }

    /**
     * Configurable categories of the condition; none by default.
     */
    public Dictionary buildCategories() {
        return new Hashtable();
    }
}
