package com.installshield.wizard;

/**
 * A bean of a wizard tree that stands for a bean of another installer's
 * wizard: the installer file (as given to Wizard.getExternalWizard) and the
 * bean id there.
 */
public class WizardBeanReference extends WizardBean {
    /**
     * Both empty until set; together they name the installer file and the bean id in its wizard.
     */
    private String wizardReference = "";
    private String beanIdReference = "";

    public String getBeanIdReference() {
        return beanIdReference;
    }

    public String getWizardReference() {
        return wizardReference;
    }

    public void setBeanIdReference(String beanIdReference) {
        this.beanIdReference = beanIdReference;
    }

    public void setWizardReference(String wizardReference) {
        this.wizardReference = wizardReference;
    }
}
