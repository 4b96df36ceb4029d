package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardSequence;

/**
 * A sequence of the wizard tree that runs only for one setup type: the
 * setup type panel it belongs to (that panel's bean id) makes it active when
 * its setup type (an installation type's name) is chosen, inactive
 * otherwise.
 */
public class SetupTypeSequence extends WizardSequence {
    /**
     * Empty rather than null until set, so the getters return null only if null was set.
     */
    private String setupTypePanel = "";
    private String setupType = "";

    public String getSetupType() {
        return setupType;
    }

    public String getSetupTypePanel() {
        return setupTypePanel;
    }

    public void setSetupType(String setupType) {
        this.setupType = setupType;
    }

    public void setSetupTypePanel(String setupTypePanel) {
        this.setupTypePanel = setupTypePanel;
    }
}
