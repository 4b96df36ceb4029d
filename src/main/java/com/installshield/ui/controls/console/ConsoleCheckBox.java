package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISCheckBox;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;

/**
 * A check box on the console: its text asked as a question answered by Yes
 * (checked) or No. Its answer, kept in its variable, is "true" when it is
 * checked, else "false"; the variable's value gives the default.
 */
public class ConsoleCheckBox extends DefaultConsoleControl implements ISCheckBox {
    private boolean checked = false;

    public void consoleInteraction(TTYDisplay tty) {
        // The current state is the default, so Enter keeps it.
        checked = askYesNo(tty, MnemonicString.stripMn(getText()), checked);
        // Written after every answer, even an unchanged one.
        setVariableValue(String.valueOf(checked));
        tty.printLine();
    }

    public void init() {
        // Anything but exactly "true", including no variable, starts unchecked.
        checked = "true".equals(getVariableValue());
    }

    public boolean isChecked() {
        return checked;
    }
}
