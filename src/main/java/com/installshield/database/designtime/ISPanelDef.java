package com.installshield.database.designtime;

/**
 * A panel defined in the dialog database.
 */
public class ISPanelDef {
}
