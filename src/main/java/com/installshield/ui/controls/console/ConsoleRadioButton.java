package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ControlVariable;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISRadioButton;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.ConsoleChoice;

/**
 * A radio button on the console. The radio buttons of a container that
 * share a variable are one group, asked where the first of them stands: a
 * numbered choice among their texts. The text of the one chosen is the
 * group's answer, kept in the variable, whose value gives the default.
 */
public class ConsoleRadioButton extends DefaultConsoleControl implements ISRadioButton {

    public void consoleInteraction(TTYDisplay tty) {
        ISControl[] group = ControlVariable.group(getContainer(), this);
        // Only the first button of the group asks and the others print nothing, so the group is
        // asked once.
        if (group[0] != this)
            return;
        String[] texts = new String[group.length];
        int selected = -1;
        String value = getVariableValue();
        for (int i = 0; i < group.length; i++) {
            texts[i] = MnemonicString.stripMn(((ConsoleRadioButton) group[i]).getText());
            // The comparison uses the text without mnemonic, as that is what is stored. If no text
            // matches, there is no default.
            if (texts[i].equals(value))
                selected = i;
        }
        ConsoleChoice choice = new ConsoleChoice();
        choice.setOptions(texts);
        choice.setSelected(selected);
        choice.consoleInteraction(tty);
        // The text, not an index, is stored, so renaming a button changes the stored answer.
        setVariableValue(texts[choice.getSelectedIndex()]);
        tty.printLine();
    }
}
