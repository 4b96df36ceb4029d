package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a text field whose text is hidden.
 */
public class ISPasswordControlDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISPasswordControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
