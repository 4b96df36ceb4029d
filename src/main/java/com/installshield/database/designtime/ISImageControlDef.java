package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a control that shows an image.
 */
public class ISImageControlDef extends ISControlDef {

    public ISImageControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
