package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * One action of an event's action sequence. Type 0 ("Java_Method") calls a
 * Java method, whose name is the Java_Method row keyed by the action's id.
 */
public class ISActionDef extends SQLProcessor {
    public static final String JAVA_METHOD = "Java_Method";

    private int id;

    ISActionDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public int getActionKey() {
        return id;
    }

    /**
     * Type 0 means a Java method call. A missing Action row also reads as 0, because queryInt
     * gives 0 when there is no row.
     */
    public int getActionType() {
        return queryInt(SQL.GET_TYPE, pack(id));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_TYPE = "SELECT ActionType FROM Action WHERE ActionId=?";
    }
}
