package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a tree of the product's features to choose from; its
 * sequence (property "Sequence") is 1 to install, 2 to uninstall.
 */
public class ISFeatureControlDef extends ISControlDef {

    public ISFeatureControlDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public int getSequence() {
        // Throws NumberFormatException when the property is null or not a whole number.
        return Integer.parseInt(getProperty("Sequence"));
    }

    /**
     * A new feature control chooses features to install.
     */
    public void initControlProperties(ISDatabaseDef db) {
        setSequence(1);
    }

    /**
     * Stored as text, e.g. 2 becomes "2", which getSequence parses back.
     */
    public void setSequence(int sequence) {
        setProperty("Sequence", String.valueOf(sequence));
    }
}
