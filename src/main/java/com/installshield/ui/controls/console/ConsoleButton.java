package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISButton;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A button on the console: its text asked as a question, Yes pressing it
 * and No (the default) passing it by. Pressing it tells its action
 * listeners, which the container's console handlers add, as Swing handlers
 * listen to a Swing button.
 */
public class ConsoleButton extends DefaultConsoleControl implements ISButton {
    /**
     * Listeners are told in the order they were added.
     */
    private Vector listeners = new Vector();

    public void addActionListener(ActionListener listener) {
        listeners.addElement(listener);
    }

    public void consoleInteraction(TTYDisplay tty) {
        String text = MnemonicString.stripMn(getText());
        // No is the default, so Enter passes the button by.
        boolean pressed = askYesNo(tty, text, false);
        tty.printLine();
        if (pressed) {
            // The source is this console button. The command is its text without the mnemonic.
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text);
            for (int i = 0; i < listeners.size(); i++)
                ((ActionListener) listeners.elementAt(i)).actionPerformed(event);
        }
    }

    public void removeActionListener(ActionListener listener) {
        listeners.removeElement(listener);
    }
}
