package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardBean;

/**
 * Marks the place in a suite's wizard tree after which the product control
 * of a product dialog puts the setup type sequences of the products chosen.
 * The product dialog is the name of the dialog holding that control; blank
 * means any.
 */
public class ProductPanelSelectionReference extends WizardBean {
    /**
     * Blank by default, so an unset reference applies to the product control of any dialog.
     */
    private String productDialog = "";

    public String getProductDialog() {
        return productDialog;
    }

    public void setProductDialog(String productDialog) {
        this.productDialog = productDialog;
    }
}
