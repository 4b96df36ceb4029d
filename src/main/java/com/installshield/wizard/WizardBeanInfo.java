package com.installshield.wizard;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for Wizard: the properties that only hold run-time state are
 * marked transient, so a wizard definition holds what the wizard is, not
 * where a run of it stands. The tree, the services definition and the
 * wizard inf are definitions of their own.
 */
public class WizardBeanInfo extends SimpleBeanInfo {
    private static final String[] RUNTIME_PROPERTIES = {
        "commandLineArgs", "currentBean", "exitCode", "helpDirResources", "home", "iterator",
        "servicesDefinition", "UI", "wizardInf", "wizardLog", "wizardTree"
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pds = Introspector.getBeanInfo(Wizard.class, Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                for (int j = 0; j < RUNTIME_PROPERTIES.length; j++) {
                    if (pds[i].getName().equals(RUNTIME_PROPERTIES[j]))
                        pds[i].setValue("transient", Boolean.TRUE);
                }
            }
            return pds;
        } catch (IntrospectionException e) {
            throw new Error(e.getMessage());
        }
    }
}
