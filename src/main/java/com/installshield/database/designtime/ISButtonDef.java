package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a button; one button of a dialog can be its default
 * button (property "DefaultButton").
 */
public class ISButtonDef extends ISControlDef {

    public ISButtonDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public boolean isDefaultButton() {
        // Stored as the text "true" or "false"; a missing property reads as false.
        return Boolean.valueOf(getProperty("DefaultButton")).booleanValue();
    }

    public void setDefaultButton(boolean defaultButton) {
        setProperty("DefaultButton", String.valueOf(defaultButton));
    }
}
