package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a control to choose the locales to install.
 */
public class ISLocaleControlDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISLocaleControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
