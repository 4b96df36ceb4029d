package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * An event of the wizard (Event row), such as its onBegin event, found by
 * name or UUID; its Java methods are named with their class
 * ("package.Class.method").
 */
public class ISEventDef extends SQLProcessor {
    /**
     * Key of the Event row; each call reads the row anew.
     */
    private int id;

    ISEventDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    /**
     * Adds a call of a Java method to the event at the given order.
     */
    public void addJavaAction(String method, int order) {
        ISActionSequenceDef seq = getActionSequence();
        // The sequence is created on first use and recorded on the Event row; an event with no
        // actions keeps no sequence id.
        if (seq == null) {
            int seqId = ISActionSequenceDef.newSequenceId(this);
            update(SQL.SET_SEQUENCE, pack(seqId, id));
            seq = new ISActionSequenceDef(getConnectionDef(), seqId);
        }
        // Unlike ISDialogEventDef.addAction, the caller gives the order, and it is passed on
        // unchanged.
        seq.addJavaMethod(method, order);
    }

    /**
     * Returns the event's actions, or null when it has none.
     */
    public ISActionSequenceDef getActionSequence() {
        Integer seqId = queryInteger(SQL.GET_SEQUENCE, pack(id));
        return seqId == null ? null : new ISActionSequenceDef(getConnectionDef(), seqId.intValue());
    }

    public String getName() {
        return queryString(SQL.GET_NAME, pack(id));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_NAME = "SELECT Name FROM Event WHERE EventId=?";
        private static final String GET_SEQUENCE = "SELECT ActionSequenceId_ FROM Event WHERE EventId=?";
        private static final String SET_SEQUENCE = "UPDATE Event SET ActionSequenceId_=? WHERE EventId=?";
    }
}
