package com.installshield.wizard.console;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.designtime.ISQuestionPanelDef;
import com.installshield.ui.controls.console.ConsoleFrame;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * A question panel of the dialog database on the console: its content is
 * its questions, asked one after the other through the wizard's question
 * manager, which records each answer in the variable the question names.
 */
public class ConsoleQuestionPanel extends ConsolePanel {
    public ConsoleQuestionPanel(Wizard wizard, WizardServices services, ISDatabaseDef db, ISPanelDef panelDef, ConsoleFrame frame) {
        super(wizard, services, db, panelDef, frame);
    }

    public void createPanel() {
        try {
            // The container definition must be a question panel definition, or the cast throws
            // ClassCastException.
            wizard.getQuestionManager().askQuestions((ISQuestionPanelDef) getContainerDefinition());
        } catch (ServiceException e) {
            // A failed question is logged as an error, not thrown, and createPanel returns
            // normally.
            wizardServices.logEvent(this, "err", e);
        }
    }
}
