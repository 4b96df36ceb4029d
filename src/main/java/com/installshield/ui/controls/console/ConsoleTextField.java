package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISTextField;
import com.installshield.util.TTYDisplay;

/**
 * A text field on the console: asks for a line of text, its text being the
 * question; Enter keeps the value shown.
 */
public class ConsoleTextField extends DefaultConsoleControl implements ISTextField {
    private String value = "";

    /**
     * Asks the question and returns the answer, the value as default.
     */
    protected String ask(TTYDisplay tty, String question, String value) {
        return tty.prompt(question, value);
    }

    public void consoleInteraction(TTYDisplay tty) {
        // The previous answer is offered as the default, so Enter keeps it.
        value = ask(tty, getText(), value);
        setVariableValue(value);
        tty.printLine();
    }

    public void init() {
        String v = getVariableValue();
        // An unset variable keeps the empty default, so value is never null.
        if (v != null)
            value = v;
    }
}
