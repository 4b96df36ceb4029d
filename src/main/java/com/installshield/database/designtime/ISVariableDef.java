/*
 * Serves one Variable row, keyed by its Name, through the run-time ISVariable view. Only the name
 * is held in the object; description, value and secret flag are each read by a fresh SELECT on
 * every call, so they reflect the row at that moment.
 */
package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;
import com.installshield.database.runtime.ISVariable;

/**
 * A variable of the dialog database (Variable row, by name), such as the
 * answer to a question.
 */
public class ISVariableDef extends SQLProcessor implements ISVariable {
    private String name;

    ISVariableDef(ConnectionDef def, String name) {
        super(def);
        this.name = name;
    }

    public String getDescription() {
        return queryString(SQL.GET_DESCRIPTION, pack(name));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return queryString(SQL.GET_VALUE, pack(name));
    }

    /**
     * Secret is parsed with Boolean.valueOf, so only the text "true", ignoring case, counts; null
     * or any other text is false.
     */
    public boolean isSecret() {
        return Boolean.valueOf(queryString(SQL.GET_SECRET, pack(name))).booleanValue();
    }

    private static class SQL extends ISTableConst {
        private static final String GET_DESCRIPTION = "SELECT Description FROM Variable WHERE Name=?";
        private static final String GET_VALUE = "SELECT Value FROM Variable WHERE Name=?";
        private static final String GET_SECRET = "SELECT Secret FROM Variable WHERE Name=?";
    }
}
