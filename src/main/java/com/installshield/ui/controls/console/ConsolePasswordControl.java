package com.installshield.ui.controls.console;

import com.installshield.util.TTYDisplay;

/**
 * A password field on the console: asks for a line of text as a text field
 * does, but on a terminal what is typed is not shown, and the value kept,
 * which Enter keeps, is shown as stars.
 */
public class ConsolePasswordControl extends ConsoleTextField {

    /**
     * Only the prompt differs; ConsoleTextField still stores the answer in the variable.
     */
    protected String ask(TTYDisplay tty, String question, String value) {
        return tty.promptPassword(question, value);
    }
}
