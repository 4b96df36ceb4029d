package com.installshield.product;

/**
 * When a component replaces an installed instance, removes the action of the
 * installed component whose bean id is the target. The product service does
 * the removal; the action itself installs nothing.
 */
public class UninstallProductAction extends ProductAction {
    private String targetBeanId = null;

    public UninstallProductAction() {
    }

    public String getTargetBeanId() {
        return targetBeanId;
    }

    public void setTargetBeanId(String targetBeanId) {
        this.targetBeanId = targetBeanId;
    }

    /**
     * Does nothing; the product service removes the target's action.
     */
    public void install(ProductActionSupport support) throws ProductException {
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
    }
}
