/*
 * Supplies JavaBeans introspection with a fixed list of twenty property descriptors for
 * ForegroundColorOverride. The list is built on the first request and kept in a field, so later
 * calls return that same array. Each descriptor is resolved by name against the class's getter and
 * setter pair, and any failed lookup is turned into an Error.
 */
package com.installshield.wizard.swing;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ForegroundColorOverrideBeanInfo extends SimpleBeanInfo {
    /**
     * Stays null until the first getPropertyDescriptors call fills it; every later call returns
     * that same array.
     */
    private PropertyDescriptor[] pds = null;

	public PropertyDescriptor[] getPropertyDescriptors() {
		if (pds == null) {
			pds = new PropertyDescriptor[20];
			try {
				// This constructor needs a readable and writable property of this name on
				// ForegroundColorOverride (for example getText or isText, plus setText), or it
				// throws IntrospectionException.
				pds[0] = new PropertyDescriptor("text",  ForegroundColorOverride.class);
				pds[1] = new PropertyDescriptor("windowText",  ForegroundColorOverride.class);
				pds[2] = new PropertyDescriptor("panelForeground",  ForegroundColorOverride.class);
				pds[3] = new PropertyDescriptor("optionPaneForeground",  ForegroundColorOverride.class);
				pds[4] = new PropertyDescriptor("optionPaneMessageForeground",  ForegroundColorOverride.class);
				pds[5] = new PropertyDescriptor("buttonForeground",  ForegroundColorOverride.class);
				pds[6] = new PropertyDescriptor("radioButtonForeground",  ForegroundColorOverride.class);
				pds[7] = new PropertyDescriptor("checkBoxForeground",  ForegroundColorOverride.class);
				pds[8] = new PropertyDescriptor("comboBoxForeground",  ForegroundColorOverride.class);
				pds[9] = new PropertyDescriptor("labelForeground",  ForegroundColorOverride.class);
				pds[10] = new PropertyDescriptor("listForeground",  ForegroundColorOverride.class);
				pds[11] = new PropertyDescriptor("textFieldForeground",  ForegroundColorOverride.class);
				pds[12] = new PropertyDescriptor("passwordFieldForeground",  ForegroundColorOverride.class);
				pds[13] = new PropertyDescriptor("textAreaForeground",  ForegroundColorOverride.class);
				pds[14] = new PropertyDescriptor("textPaneForeground",  ForegroundColorOverride.class);
				pds[15] = new PropertyDescriptor("editorPaneForeground",  ForegroundColorOverride.class);
				pds[16] = new PropertyDescriptor("editorPaneInactiveForeground",  ForegroundColorOverride.class);
				pds[17] = new PropertyDescriptor("toolBarForeground",  ForegroundColorOverride.class);
				pds[18] = new PropertyDescriptor("progressBarSelectionBackground",  ForegroundColorOverride.class);
				pds[19] = new PropertyDescriptor("wizardForegroundColor",  ForegroundColorOverride.class);
			} catch (Exception e) {
				// A descriptor whose accessors cannot be found ends up here as an unchecked Error
				// with no message or cause.
				throw new Error();
			}
		}
		return pds;
	}
}
