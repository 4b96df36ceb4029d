package com.installshield.product.wizardbeans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;

/**
 * The -P option, "-P beanId.property=value ...": each value sets a property
 * of a bean of the installer's product, as the product service takes it.
 */
public class ProductBeanPropertiesOption extends CommandLineBean {

    public ProductBeanPropertiesOption() {
        setOption(new CommandLineOption("P"));
        // The option may appear more than once on one command line.
        setRepeatable(true);
    }

    public boolean execute(Wizard wizard, String[] params) {
        try {
            ProductService service = (ProductService) wizard.getServices().getService(ProductService.NAME);
            for (int i = 0; i < params.length; i++)
                service.processProductBeanPropertiesOption(ProductService.DEFAULT_PRODUCT_SOURCE, params[i]);
        } catch (ServiceException e) {
            // A service failure is only logged, and the method returns true either way.
            wizard.getServices().logEvent(this, "err", e);
        }
        return true;
    }
}
