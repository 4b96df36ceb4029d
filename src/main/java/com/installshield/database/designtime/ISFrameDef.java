package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The window around panels: its title and controls (navigation buttons,
 * branding) stay while the panels inside it change.
 */
public class ISFrameDef extends ISWindowDef {

    /**
     * Package-private, so frames are created only within this package.
     */
    ISFrameDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
