package com.installshield.database.runtime;

import com.installshield.wizard.Wizard;

/**
 * Keeps the questions a wizard asks through its question panels.
 */
public class QuestionManager {
    private Wizard wizard;

    public QuestionManager(Wizard wizard) {
        this.wizard = wizard;
    }
}
