package com.installshield.product.service.product;

import com.installshield.product.RequiredAssembly;

/**
 * A required assembly as the product service hands it out, e.g. among the
 * assemblies to uninstall.
 */
public class RequiredAssemblySource {
    /**
     * Returned as given to the constructor.
     */
    private RequiredAssembly assembly;

    public RequiredAssemblySource(RequiredAssembly assembly) {
        this.assembly = assembly;
    }

    public RequiredAssembly getRequiredAssembly() {
        return assembly;
    }
}
