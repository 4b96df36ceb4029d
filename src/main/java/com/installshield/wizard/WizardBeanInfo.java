package com.installshield.wizard;

import com.installshield.qjml.QJML;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for Wizard: the properties that only hold run-time state are
 * marked transient, so a wizard definition holds what the wizard is, not
 * where a run of it stands. The tree, the services definition and the
 * wizard inf are definitions of their own.
 */
public class WizardBeanInfo extends SimpleBeanInfo {
    /**
     * Left out of the persisted properties; a Wizard property holding run state belongs here, or
     * it is saved into definitions.
     */
    private static final String[] RUNTIME_PROPERTIES = {
        "commandLineArgs", "currentBean", "exitCode", "home", "iterator",
        "servicesDefinition", "UI", "wizardInf", "wizardLog", "wizardTree"
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return QJML.getPersistedProperties(Wizard.class, RUNTIME_PROPERTIES);
    }
}
