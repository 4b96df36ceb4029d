package com.installshield.wizard;

/**
 * A wizard bean that does its work when the wizard reaches it.
 */
public class WizardAction extends WizardBean {

    /**
     * Does nothing here; subclasses do their work when the wizard reaches them.
     */
    public void execute(WizardBeanEvent event) {
    }
}
