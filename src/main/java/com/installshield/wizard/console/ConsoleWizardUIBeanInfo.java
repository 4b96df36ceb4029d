package com.installshield.wizard.console;

import com.installshield.qjml.QJML;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for ConsoleWizardUI: the navigation and progress of a run
 * are run-time state, so they are marked transient and a wizard definition
 * holds only how the interface is set up.
 */
public class ConsoleWizardUIBeanInfo extends SimpleBeanInfo {
    /**
     * A run-time property missing from this list would be stored with the wizard definition.
     */
    private static final String[] RUNTIME_PROPERTIES = {"currentConsoleProgressRenderer", "navigationEnabled"};

    public PropertyDescriptor[] getPropertyDescriptors() {
        return QJML.getPersistedProperties(ConsoleWizardUI.class, RUNTIME_PROPERTIES);
    }
}
