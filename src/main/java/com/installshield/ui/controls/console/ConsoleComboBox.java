package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISComboBox;
import com.installshield.util.StringUtils;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.ConsoleChoice;

/**
 * A combo box on the console: a numbered choice among its items (property
 * "Items", resolved, then split at its commas), captioned with its text. The
 * item chosen is its answer.
 */
public class ConsoleComboBox extends DefaultConsoleControl implements ISComboBox {
    private String[] items = new String[0];
    private int selected = -1;

    public void consoleInteraction(TTYDisplay tty) {
        ConsoleChoice choice = new ConsoleChoice();
        choice.setCaption(getText());
        choice.setOptions(items);
        choice.setSelected(selected);
        choice.consoleInteraction(tty);
        selected = choice.getSelectedIndex();
        setVariableValue(items[selected]);
        tty.printLine();
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void init() {
        String list = getControlDefinition().getProperty("Items");
        if (list != null)
            items = StringUtils.parseCommaDelimitedString(resolveString(list));
        String v = getVariableValue();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(v))
                selected = i;
        }
    }
}
