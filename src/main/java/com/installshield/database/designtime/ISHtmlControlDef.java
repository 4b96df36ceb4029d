package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a control that shows HTML text.
 */
public class ISHtmlControlDef extends ISControlDef {

    /**
     * Has no properties of its own beyond those of ISControlDef.
     */
    public ISHtmlControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
