package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ControlChoices;
import com.installshield.ui.controls.ISComboBox;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.ConsoleChoice;

/**
 * A combo box on the console: a numbered choice among its items (property
 * "Items", resolved, then split at its commas), captioned with its text. The
 * item chosen is its answer.
 */
public class ConsoleComboBox extends DefaultConsoleControl implements ISComboBox {
    private ControlChoices choices = null;
    private int selected = -1;

    public void consoleInteraction(TTYDisplay tty) {
        ConsoleChoice choice = new ConsoleChoice();
        choice.setCaption(getText());
        choice.setOptions(choices.getLabels());
        // init must have run first, since choices is null until then.
        choice.setSelected(selected);
        choice.consoleInteraction(tty);
        selected = choice.getSelectedIndex();
        setVariableValue(choices.getValues()[selected]);
        tty.printLine();
    }

    /**
     * The choices offered: the items.
     */
    protected ControlChoices getChoices() {
        // Subclasses override this to offer other choices.
        return ControlChoices.items(getControlDefinition(), getWizardServices());
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void init() {
        choices = getChoices();
        // The variable's value if it is one of the values. For items there is no default value, so
        // otherwise -1.
        selected = choices.select(getVariableValue());
    }
}
