/*
 * Declares the console option and, when it is given, sets the wizard's interface name to the
 * console one.
 */
package com.installshield.wizard.console;

import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;

/**
 * The -console option: the wizard runs in the console interface.
 */
public class ConsoleMode extends CommandLineBean {

    public ConsoleMode() {
        // The option takes the interface's own name, so the flag matches the name execute sets.
        setOption(new CommandLineOption(ConsoleWizardUI.INTERFACE_NAME));
    }

    public boolean execute(Wizard wizard, String[] params) {
        wizard.setInterfaceName(ConsoleWizardUI.INTERFACE_NAME);
        return true;
    }
}
