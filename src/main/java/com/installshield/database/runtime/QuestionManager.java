package com.installshield.database.runtime;

import com.installshield.database.designtime.ISQuestionDef;
import com.installshield.database.designtime.ISQuestionPanelDef;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * Asks the questions of a wizard's question panels through the wizard's user
 * interface and records each answer as the variable its question names, so
 * that $V(variable) gives it in later strings.
 */
public class QuestionManager {
    private Wizard wizard;

    public QuestionManager(Wizard wizard) {
        this.wizard = wizard;
    }

    /**
     * Asks each question of the panel as a typed-in value (request type 5);
     * an empty answer takes the question's default value.
     */
    public void askQuestions(ISQuestionPanelDef panel) throws ServiceException {
        WizardServices services = wizard.getServices();
        ISQuestionDef[] questions = panel.getQuestions();
        for (int i = 0; i < questions.length; i++) {
            // Resolved once and used twice: as the preset text and as the answer when none is
            // typed.
            String defaultValue = services.resolveString(questions[i].getDefaultValue());
            UserInputRequest request = new UserInputRequest(services.resolveString(panel.getTitle()),
                services.resolveString(questions[i].getPrompt()), 5);
            request.setTextValue(defaultValue);
            UserInputResponse response = wizard.userInputRequested(request);
            String answer = response.getResponseText();
            // An empty answer always becomes the default, e.g. "" with default "/opt/app" records
            // "/opt/app".
            if (answer == null || answer.length() == 0)
                answer = defaultValue;
            // Written before the next question is asked, so strings resolved for later questions
            // can already use this answer.
            services.getISDatabase().setVariableValue(questions[i].getVariable(), answer);
        }
    }
}
