package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a text field with a button to browse for a file or directory.
 */
public class ISBrowseControlDef extends ISControlDef {

    /**
     * Has no properties of its own; uses ISControlDef's.
     */
    public ISBrowseControlDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
