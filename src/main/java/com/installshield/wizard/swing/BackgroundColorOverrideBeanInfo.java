package com.installshield.wizard.swing;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for BackgroundColorOverride, exposing fourteen color properties that are each
 * resolved through their get/set pair.
 */
public class BackgroundColorOverrideBeanInfo extends SimpleBeanInfo {

    /**
     * Turns a missing class into an error rather than a checked exception so the lookup can run
     * inline inside a field initializer expression.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Built on first call and then reused, so every later call returns the same array instance.
     */
    private PropertyDescriptor[] pds = null;
    /**
     * Cached lazily on first use; the null check before each descriptor loads the class once and
     * reuses the cached value.
     */
    static Class backgroundColorOverrideClass;

    public PropertyDescriptor[] getPropertyDescriptors() {
        // There is no synchronization, so two threads arriving at once may each build their own
        // array; the content is the same either way.
        if (pds == null) {
            pds = new PropertyDescriptor[15];
            try {
                pds[0] = new PropertyDescriptor("panelBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[1] = new PropertyDescriptor("optionPaneBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[2] = new PropertyDescriptor("checkBoxBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[3] = new PropertyDescriptor("radioButtonBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[4] = new PropertyDescriptor("toolBarBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[5] = new PropertyDescriptor("buttonBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[6] = new PropertyDescriptor("comboBoxBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[7] = new PropertyDescriptor("listBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[8] = new PropertyDescriptor("textFieldBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[9] = new PropertyDescriptor("passwordFieldBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[10] = new PropertyDescriptor("textAreaBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[11] = new PropertyDescriptor("textPaneBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[12] = new PropertyDescriptor("editorPaneBackground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                // This one is a foreground entry even though the class deals in background
                // overrides; the name has to match an accessor pair on the bean or the descriptor
                // throws.
                pds[13] = new PropertyDescriptor("progressBarSelectionForeground", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
                pds[14] = new PropertyDescriptor("wizardBackgroundColor", (backgroundColorOverrideClass == null) ? (backgroundColorOverrideClass = loadClass("com.installshield.wizard.swing.BackgroundColorOverride")) : backgroundColorOverrideClass);
            } catch (Exception ex) {
                // Any failure, such as a property name with no matching accessors, becomes an
                // unchecked Error. In that case pds is left non-null and partly filled, so a later
                // call returns the incomplete array without retrying.
                throw new java.lang.Error();
            }
        }   
        return pds; 
    }

}
