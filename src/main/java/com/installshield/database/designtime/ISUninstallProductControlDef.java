package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a control to choose the products to uninstall.
 */
public class ISUninstallProductControlDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISUninstallProductControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
