package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * A container shown as a window of its own: a frame or a modal dialog.
 */
public class ISWindowDef extends ISContainerDef {

    ISWindowDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
