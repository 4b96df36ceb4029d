package com.installshield.wizard;

import com.installshield.qjml.PropertyAccessible;

import java.beans.Transient;

/**
 * A condition of a wizard bean: the bean takes part in a run only while all
 * its conditions are true.
 */
public abstract class WizardBeanCondition implements PropertyAccessible, WizardBuilder {
    private String name = null;
    private WizardBean wizardBean = null;

    public void build(WizardBuilderSupport support) {
    }

    public String defaultName() {
        String className = getClass().getName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public String describe() {
        return defaultName();
    }

    public abstract boolean evaluateTrueCondition();

    public String getName() {
        // Unnamed conditions fall back to the class name, so two of one class share a name.
        return name != null ? name : defaultName();
    }

    @Transient
    public WizardBean getWizardBean() {
        return wizardBean;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Package-private so the bean's setConditions sets it; a condition outside a bean keeps null.
     */
    void setWizardBean(WizardBean wizardBean) {
        this.wizardBean = wizardBean;
    }
}
