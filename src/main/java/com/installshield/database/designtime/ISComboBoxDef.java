package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a combo box.
 */
public class ISComboBoxDef extends ISControlDef {

    /**
     * Kept only as its own definition class; behaves as ISControlDef.
     */
    public ISComboBoxDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
