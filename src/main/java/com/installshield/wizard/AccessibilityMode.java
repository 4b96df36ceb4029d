package com.installshield.wizard;

import com.installshield.wizard.console.ConsoleWizardUI;

/**
 * The -accessibility option: the console interface leaves out decorations,
 * so a screen reader reads only text.
 */
public class AccessibilityMode extends CommandLineBean {

    public AccessibilityMode() {
        setOption(new CommandLineOption("accessibility"));
    }

    /**
     * Only console interfaces are changed; always returns true, so the wizard goes on.
     */
    public boolean execute(Wizard wizard, String[] params) {
        WizardUI[] uis = wizard.getInterfaces();
        for (int i = 0; i < uis.length; i++) {
            if (uis[i] instanceof ConsoleWizardUI)
                ((ConsoleWizardUI) uis[i]).setAccessibilityEnabled(true);
        }
        return true;
    }
}
