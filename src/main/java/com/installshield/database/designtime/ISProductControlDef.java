package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a list of the suite's products to choose from; it keeps
 * the bean id of the sequence it generates (property "SequenceId").
 */
public class ISProductControlDef extends ISControlDef {

    public ISProductControlDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public String getSequenceId() {
        return getProperty("SequenceId");
    }

    /**
     * Stored as given; nothing here checks the bean id.
     */
    public void setSequenceId(String sequenceId) {
        setProperty("SequenceId", sequenceId);
    }
}
