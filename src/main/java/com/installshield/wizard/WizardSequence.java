package com.installshield.wizard;

/**
 * A wizard bean that holds other beans, visited in order.
 */
public class WizardSequence extends WizardBean {
    private WizardBean[] beans = new WizardBean[0];

    public WizardBean[] getBeans() {
        return beans;
    }

    public void setBeans(WizardBean[] beans) {
        // The array is kept as given; WizardTree replaces it whole on every insert and remove.
        this.beans = beans;
    }
}
