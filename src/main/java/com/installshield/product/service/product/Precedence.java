package com.installshield.product.service.product;

import com.installshield.product.Product;

/**
 * Reads the precedence of a product for install order (1) or uninstall order
 * (2); a negative value means none. Required assemblies carry no precedence
 * of their own.
 */
public class Precedence {
    private int type;

    public Precedence(int type) {
        this.type = type;
    }

    public int getPrecedence(Object o) {
        if (o instanceof Product) {
            Product p = (Product)o;
            // Any type other than UNINSTALL_ORDER reads the install precedence.
            return type == ProductServiceUtils.UNINSTALL_ORDER ? p.getUninstallPrecedence() : p.getInstallPrecedence();
        }
        // Anything that is not a Product, such as a required assembly, gets
        // PRECEDENCE_SYSTEM_DEFINED.
        return Product.PRECEDENCE_SYSTEM_DEFINED;
    }
}
