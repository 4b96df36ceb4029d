package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a check box.
 */
public class ISCheckBoxDef extends ISControlDef {

    /**
     * Adds nothing to ISControlDef; every property is kept there.
     */
    public ISCheckBoxDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
