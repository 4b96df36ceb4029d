/*
 * Reads one row of the Question table, keyed by the id that ISQuestionPanelDef assigns in
 * addQuestion or reads in getQuestions; each getter runs its own SELECT, so nothing is cached and
 * every call sees the row as it stands then.
 */
package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * One question of a question panel: the prompt, the variable the answer goes
 * to and the default answer.
 */
public class ISQuestionDef extends SQLProcessor {
    /**
     * Key of the Question row, and the only state the object holds.
     */
    private int id;

    ISQuestionDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public String getDefaultValue() {
        return queryString(SQL.GET_DEFAULT_VALUE, pack(id));
    }

    public String getPrompt() {
        return queryString(SQL.GET_PROMPT, pack(id));
    }

    public String getVariable() {
        return queryString(SQL.GET_VARIABLE, pack(id));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_DEFAULT_VALUE = "SELECT DefaultValue FROM Question WHERE QuestionId=?";
        private static final String GET_PROMPT = "SELECT Prompt FROM Question WHERE QuestionId=?";
        private static final String GET_VARIABLE = "SELECT Variable FROM Question WHERE QuestionId=?";
    }
}
