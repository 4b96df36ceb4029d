/*
 * Describes which bean properties introspection exposes for BackgroundColorOverride: fifteen fixed
 * colour properties, built on the first call to getPropertyDescriptors and then served from a
 * cached array.
 */
package com.installshield.wizard.swing;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BackgroundColorOverrideBeanInfo extends SimpleBeanInfo {

    /**
     * Stays null until the first getPropertyDescriptors call fills it; later calls return this
     * same array instance.
     */
    private PropertyDescriptor[] pds = null;

    public PropertyDescriptor[] getPropertyDescriptors() {
        if (pds == null) {
            pds = new PropertyDescriptor[15];
            // Each PropertyDescriptor(name, class) looks up the matching get or is accessor and
            // the set accessor on the class, and throws IntrospectionException if either is
            // absent, so renaming an accessor fails here.
            try {
                pds[0] = new PropertyDescriptor("panelBackground", BackgroundColorOverride.class);
                pds[1] = new PropertyDescriptor("optionPaneBackground", BackgroundColorOverride.class);
                pds[2] = new PropertyDescriptor("checkBoxBackground", BackgroundColorOverride.class);
                pds[3] = new PropertyDescriptor("radioButtonBackground", BackgroundColorOverride.class);
                pds[4] = new PropertyDescriptor("toolBarBackground", BackgroundColorOverride.class);
                pds[5] = new PropertyDescriptor("buttonBackground", BackgroundColorOverride.class);
                pds[6] = new PropertyDescriptor("comboBoxBackground", BackgroundColorOverride.class);
                pds[7] = new PropertyDescriptor("listBackground", BackgroundColorOverride.class);
                pds[8] = new PropertyDescriptor("textFieldBackground", BackgroundColorOverride.class);
                pds[9] = new PropertyDescriptor("passwordFieldBackground", BackgroundColorOverride.class);
                pds[10] = new PropertyDescriptor("textAreaBackground", BackgroundColorOverride.class);
                pds[11] = new PropertyDescriptor("textPaneBackground", BackgroundColorOverride.class);
                pds[12] = new PropertyDescriptor("editorPaneBackground", BackgroundColorOverride.class);
                pds[13] = new PropertyDescriptor("progressBarSelectionForeground", BackgroundColorOverride.class);
                pds[14] = new PropertyDescriptor("wizardBackgroundColor", BackgroundColorOverride.class);
            } catch (Exception ex) {
                // Any lookup failure is rethrown as an unchecked Error with no message or cause
                // attached.
                throw new java.lang.Error();
            }
        }   
        return pds; 
    }

}
