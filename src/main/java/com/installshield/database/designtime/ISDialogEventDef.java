package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * An event of a dialog (DialogEvent row: dialog, event type, UI mode) and
 * the actions it runs; the methods it calls belong to the dialog's event
 * class for that UI mode.
 */
public class ISDialogEventDef extends SQLProcessor {
    /**
     * Dialog, event type and UI mode together pick the DialogEvent row that every query here uses.
     */
    private ISContainerDef container;
    private String eventType;
    private String uiMode;

    public ISDialogEventDef(ConnectionDef def, ISContainerDef container, String eventType, String uiMode) {
        super(def);
        this.container = container;
        this.eventType = eventType;
        this.uiMode = uiMode;
    }

    /**
     * An event of the "swing" UI mode.
     */
    public ISDialogEventDef(ConnectionDef def, ISContainerDef container, String eventType) {
        this(def, container, eventType, "swing");
    }

    /**
     * Adds an action after the event's others; the only action type is
     * ISActionDef.JAVA_METHOD, whose name is the method to call.
     */
    public void addAction(String actionType, String actionName) {
        // Any other type is refused before the database is touched, so a bad call creates no
        // sequence.
        if (!ISActionDef.JAVA_METHOD.equals(actionType))
            throw new IllegalArgumentException("unknown action type: " + actionType);
        ISActionSequenceDef seq = getActionSequence();
        // The first action creates a sequence and records its id on this DialogEvent row; later
        // actions reuse that sequence.
        if (seq == null) {
            int seqId = ISActionSequenceDef.newSequenceId(this);
            update(SQL.SET_SEQUENCE, pack(seqId, container.getId(), eventType, uiMode));
            seq = new ISActionSequenceDef(getConnectionDef(), seqId);
        }
        // The order comes from the sequence itself, so each new action runs after those added
        // before it.
        seq.addJavaMethod(actionName, seq.nextOrder());
    }

    /**
     * Returns the event's actions, or null when it has none.
     */
    public ISActionSequenceDef getActionSequence() {
        Integer seqId = queryInteger(SQL.GET_SEQUENCE, pack(container.getId(), eventType, uiMode));
        return seqId == null ? null : new ISActionSequenceDef(getConnectionDef(), seqId.intValue());
    }

    public ISContainerDef getContainer() {
        return container;
    }

    public String getEventType() {
        return eventType;
    }

    public String getUIMode() {
        return uiMode;
    }

    private static class SQL extends ISTableConst {
        private static final String GET_SEQUENCE = "SELECT ActionSequenceId_ FROM DialogEvent WHERE DialogId_=? AND EventType=? AND UIMode=?";
        private static final String SET_SEQUENCE = "UPDATE DialogEvent SET ActionSequenceId_=? WHERE DialogId_=? AND EventType=? AND UIMode=?";
    }
}
