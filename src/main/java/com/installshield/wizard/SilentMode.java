package com.installshield.wizard;

/**
 * The -silent option: the wizard runs with no user interface, its actions
 * only; the panels of the dialog database fire their silent events.
 */
public class SilentMode extends CommandLineBean {
    public static final String INTERFACE_NAME = "silent";

    public SilentMode() {
        setOption(new CommandLineOption(INTERFACE_NAME));
        // The two options may not be given together.
        setIllegalOptions(new String[] {"console"});
    }

    public boolean execute(Wizard wizard, String[] params) {
        // The listener starts only an interface whose name equals this one.
        wizard.setInterfaceName(INTERFACE_NAME);
        return true;
    }
}
