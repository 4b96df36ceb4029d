package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a text field.
 */
public class ISTextFieldDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISTextFieldDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
