package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a progress bar with status text.
 */
public class ISStandardProgressDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISStandardProgressDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
