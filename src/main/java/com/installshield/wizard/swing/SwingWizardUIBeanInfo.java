/*
 * Gives JavaBeans introspection four cached property descriptors for SwingWizardUI, built on the
 * first request; a failed accessor lookup becomes an Error.
 */
package com.installshield.wizard.swing;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SwingWizardUIBeanInfo extends SimpleBeanInfo {
    private PropertyDescriptor[] pds = null;

    public PropertyDescriptor[] getPropertyDescriptors() {
    if (pds == null) {
        try {
        pds = new PropertyDescriptor[4];
		pds[0] = new PropertyDescriptor("backgroundInsets", SwingWizardUI.class);
		// Hidden marks the property as not meant for end-user property editors; it stays readable
		// and writable.
		pds[0].setHidden(true);
		pds[1] = new PropertyDescriptor("useSystemLookAndFeel", SwingWizardUI.class);
		pds[2] = new PropertyDescriptor("backgroundColorOverride", SwingWizardUI.class);
		pds[3] = new PropertyDescriptor("foregroundColorOverride", SwingWizardUI.class);
	} catch (Exception e) {
            throw new Error();
        }
    }
    return pds;
    }
}
