package com.installshield.product.service.product;

import com.installshield.product.ProductTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Hashtable;

/**
 * Reads the product trees of other installers (wizard homes named relative to
 * this wizard's) through their own product services, and keeps them.
 */
public class ProductTreeSource {
    private WizardServices services;
    private Hashtable trees = new Hashtable();

    public ProductTreeSource(WizardServices services) {
        this.services = services;
    }

    public ProductTree getProductTree(String installerPath, String productSource) throws ServiceException {
        // One entry per installer path and product source, e.g. "../other" and "src" give
        // "../other+src".
        String key = installerPath + "+" + productSource;
        ProductTree tree = (ProductTree)trees.get(key);
        // Each tree is read once; later calls for the same key return the kept tree.
        if (tree == null) {
            ProductService ps = ProductServiceUtils.getAssemblyProductService(services, installerPath);
            // The assembly's product service must be a GenericProductService.
            tree = ((GenericProductService)ps).getProductTree(productSource);
            trees.put(key, tree);
        }
        return tree;
    }
}
