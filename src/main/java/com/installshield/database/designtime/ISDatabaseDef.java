package com.installshield.database.designtime;

/**
 * The design-time dialog database of a wizard: its panels, help directories
 * and setup files. Declared here with what the wizard core reads; the dialog
 * database fills it.
 */
public class ISDatabaseDef {

    public String[] getHelpDirctories() {
        return new String[0];
    }

    public ISPanelDef[] getPanels() {
        return new ISPanelDef[0];
    }

    public ISSetupFileDef[] getSetupFiles() {
        return new ISSetupFileDef[0];
    }
}
