package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of the area of a frame in which its panels are shown; a frame's controls do not list it.
 */
public class ISFrameInteriorPanelDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISFrameInteriorPanelDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
