package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a list box.
 */
public class ISListBoxDef extends ISControlDef {

    public ISListBoxDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
