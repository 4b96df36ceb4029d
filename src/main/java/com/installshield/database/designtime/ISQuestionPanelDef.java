package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.ResultProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A panel that asks questions; each answer is kept in the variable its
 * question names (see QuestionManager).
 */
public class ISQuestionPanelDef extends ISPanelDef {

    ISQuestionPanelDef(ConnectionDef def, int id) {
        super(def, id);
    }

    /**
     * Adds a question after the panel's others; its answer goes to the named
     * variable, and the default value stands when no answer is typed.
     */
    public ISQuestionDef addQuestion(String variable, String prompt, String defaultValue) {
        int questionId = newIntId("Question", "QuestionId", 1);
        // MAX is NULL while the panel has no questions, so the first gets order 0; after orders 0,
        // 1 and 2 the next is 3.
        Integer maxOrder = queryInteger(SQL.GET_MAX_ORDER, pack(getId()));
        // Orders are counted per panel (DialogId_), so each panel's questions start at 0.
        int order = maxOrder == null ? 0 : maxOrder.intValue() + 1;
        update(SQL.ADD_QUESTION, pack(questionId, getId(), order, prompt, variable, defaultValue));
        return new ISQuestionDef(getConnectionDef(), questionId);
    }

    /**
     * Returns the panel's questions in the order they are asked.
     */
    public ISQuestionDef[] getQuestions() {
        // Questions come back by QuestionOrder, the order addQuestion gave them.
        ArrayList l = query(SQL.GET_QUESTIONS, pack(getId()), new QuestionResult());
        return (ISQuestionDef[]) l.toArray(new ISQuestionDef[0]);
    }

    /**
     * An inner class so each row can be built on the panel's connection.
     */
    private class QuestionResult implements ResultProcessor {
        public Object process(ResultSet rs) throws SQLException {
            // Column 1 is the QuestionId selected by GET_QUESTIONS.
            return new ISQuestionDef(getConnectionDef(), rs.getInt(1));
        }
    }

    private static class SQL extends ISTableConst {
        private static final String GET_MAX_ORDER = "SELECT MAX(QuestionOrder) FROM Question WHERE DialogId_=?";
        private static final String ADD_QUESTION = "INSERT INTO Question (QuestionId, DialogId_, QuestionOrder, Prompt, Variable, DefaultValue) VALUES (?,?,?,?,?,?)";
        private static final String GET_QUESTIONS = "SELECT QuestionId FROM Question WHERE DialogId_=? ORDER BY QuestionOrder";
    }
}
