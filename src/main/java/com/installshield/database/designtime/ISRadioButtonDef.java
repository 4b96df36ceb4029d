package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a radio button.
 */
public class ISRadioButtonDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISRadioButtonDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
