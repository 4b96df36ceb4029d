package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a list box; its items (property "Items") are
 * separated by commas.
 */
public class ISListBoxDef extends ISControlDef {

    public ISListBoxDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public String getItems() {
        return getProperty("Items");
    }

    /**
     * Stored as given, e.g. "Red,Green,Blue" gives three items; commas are not escaped here.
     */
    public void setItems(String items) {
        setProperty("Items", items);
    }
}
