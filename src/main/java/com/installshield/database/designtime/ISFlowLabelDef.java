package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a label whose text flows over several lines; it can
 * label another control of its dialog, named by property "LabelFor".
 */
public class ISFlowLabelDef extends ISControlDef {

    public ISFlowLabelDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public String getLabelFor() {
        return getProperty("LabelFor");
    }

    /**
     * The name of another control of the same dialog, stored as given.
     */
    public void setLabelFor(String controlName) {
        setProperty("LabelFor", controlName);
    }
}
