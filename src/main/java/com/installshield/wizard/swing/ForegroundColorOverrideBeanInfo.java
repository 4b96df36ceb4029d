package com.installshield.wizard.swing;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Supplies JavaBeans metadata for ForegroundColorOverride: nineteen color properties, each
 * resolved by introspection against that class's getter and setter pairs.
 */
public class ForegroundColorOverrideBeanInfo extends SimpleBeanInfo {
    /**
     * Turns a missing class into an unchecked NoClassDefFoundError so it can be called inside
     * field initializers and expressions without a throws clause.
     */
    static Class loadClass(String name) {
		try {
	        return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

    /**
     * Built on the first call and then reused, so every later call returns the same array
     * instance.
     */
    private PropertyDescriptor[] pds = null;
    /**
     * Shared by all instances and filled the first time any descriptor needs it; later lookups
     * skip Class.forName.
     */
    static Class foregroundColorOverrideClass;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Two threads calling at once may both build the array; each result is equivalent, so the
		// last assignment simply wins.
		if (pds == null) {
			// The size must match the number of assignments below; a slot left unfilled would be
			// returned as null.
			pds = new PropertyDescriptor[20];
			try {
				pds[0] = new PropertyDescriptor("text",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[1] = new PropertyDescriptor("windowText",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[2] = new PropertyDescriptor("panelForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[3] = new PropertyDescriptor("optionPaneForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[4] = new PropertyDescriptor("optionPaneMessageForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[5] = new PropertyDescriptor("buttonForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[6] = new PropertyDescriptor("radioButtonForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[7] = new PropertyDescriptor("checkBoxForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[8] = new PropertyDescriptor("comboBoxForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[9] = new PropertyDescriptor("labelForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[10] = new PropertyDescriptor("listForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[11] = new PropertyDescriptor("textFieldForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[12] = new PropertyDescriptor("passwordFieldForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[13] = new PropertyDescriptor("textAreaForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[14] = new PropertyDescriptor("textPaneForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[15] = new PropertyDescriptor("editorPaneForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[16] = new PropertyDescriptor("editorPaneInactiveForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[17] = new PropertyDescriptor("toolBarForeground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				// Unlike the other entries this name is a background property, yet it is
				// registered in this foreground set as it stands.
				pds[18] = new PropertyDescriptor("progressBarSelectionBackground",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
				pds[19] = new PropertyDescriptor("wizardForegroundColor",  (foregroundColorOverrideClass != null)?foregroundColorOverrideClass:(foregroundColorOverrideClass = loadClass("com.installshield.wizard.swing.ForegroundColorOverride")));
			} catch (Exception e) {
				// The cause is dropped, so the resulting Error carries no message naming the
				// failing property.
				throw new Error();
			}
		}
		return pds;
	}
}
