package com.installshield.product.service.product;

import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.WizardServices;

/**
 * The string resolver method "P": $P(beanId.property) is the value of a
 * property of a bean of the product definition "/product.xml", read through
 * the product service; it does not resolve when the bean or property is
 * unknown or the value is null.
 */
public class ProductBeansPropertiesMethod implements ServicesDependentStringResolverMethod {
    private WizardServices services = null;

    public ProductBeansPropertiesMethod() {
    }

    public void initialize(WizardServices services) {
        this.services = services;
    }

    public String getName() {
        return "P";
    }

    public String evaluate(String[] args) {
        if (services == null || args.length != 1)
            return null;
        // Split at the last dot, so "a.b.c" is bean "a.b" and property "c".
        int dot = args[0].lastIndexOf('.');
        // No dot, or a dot first (empty bean id), does not resolve.
        if (dot <= 0)
            return null;
        try {
            ProductService ps = (ProductService)services.getService(ProductService.NAME);
            Object value = ps.getProductBeanProperty(ProductService.DEFAULT_PRODUCT_SOURCE, args[0].substring(0, dot), args[0].substring(dot + 1));
            return value != null ? value.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
