package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The actions an event runs, in order; an event (wizard or dialog event)
 * refers to its sequence by ActionSequenceId_.
 */
public class ISActionSequenceDef extends SQLProcessor {
    private int id;

    ISActionSequenceDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    /**
     * Adds a call of a Java method to the sequence at the given order; a
     * method name without a class is looked up in the event's handler class.
     */
    void addJavaMethod(String method, int order) {
        // Ids are unique over all sequences: one more than the highest ActionId.
        int actionId = newIntId("Action", "ActionId", 1);
        // The Action row goes in first; the Java_Method row is keyed by its ActionId, and type 0
        // marks it as a Java method.
        update(SQL.ADD_ACTION, pack(actionId, id, order, 0));
        update(SQL.ADD_JAVA_METHOD, pack(actionId, method));
    }

    public ISActionDef[] getActions() {
        ArrayList l = query(SQL.GET_ACTIONS, pack(id), new ActionResult());
        return (ISActionDef[]) l.toArray(new ISActionDef[0]);
    }

    /**
     * Returns the Java methods of the sequence in the order they run.
     */
    public String[] getJavaMethods() {
        // Only type-0 actions are joined to their Java_Method rows; actions of other types are
        // left out.
        return queryStrings(SQL.GET_JAVA_METHODS, pack(id, 0));
    }

    /**
     * The order after the last action of the sequence, 1 for the first.
     */
    int nextOrder() {
        // The highest order plus one; 1 when the sequence has no action yet.
        Integer max = queryInteger(SQL.GET_MAX_ORDER, pack(id));
        return max == null ? 1 : max.intValue() + 1;
    }

    /**
     * Allocates the id of a new sequence; it is taken once its first action
     * is added.
     */
    static int newSequenceId(SQLProcessor db) {
        // No row holds the id until an action is added, so two calls before any addJavaMethod
        // return the same id.
        return db.newIntId("Action", "ActionSequenceId_", 1);
    }

    private class ActionResult implements ResultProcessor {
        public Object process(ResultSet rs) throws SQLException {
            // Column 1 is the ActionId of GET_ACTIONS.
            return new ISActionDef(getConnectionDef(), rs.getInt(1));
        }
    }

    private static class SQL extends ISTableConst {
        private static final String ADD_ACTION = "INSERT INTO Action (ActionId, ActionSequenceId_, ActionOrder, ActionType) VALUES (?,?,?,?)";
        private static final String ADD_JAVA_METHOD = "INSERT INTO Java_Method (ElementKey, Method) VALUES (?,?)";
        private static final String GET_ACTIONS = "SELECT ActionId FROM Action WHERE ActionSequenceId_=? ORDER BY ActionOrder";
        private static final String GET_JAVA_METHODS = "SELECT Method FROM Action, Java_Method WHERE ActionSequenceId_=? AND ActionType=? AND ElementKey=ActionId ORDER BY ActionOrder";
        private static final String GET_MAX_ORDER = "SELECT MAX(ActionOrder) FROM Action WHERE ActionSequenceId_=?";
    }
}
