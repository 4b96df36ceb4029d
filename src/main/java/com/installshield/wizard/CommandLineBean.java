package com.installshield.wizard;

/**
 * A startup bean run for a command-line option, with the option's arguments.
 */
public abstract class CommandLineBean extends StartupBean {
    /**
     * Until setOption is called the option's value is empty.
     */
    private CommandLineOption option = new CommandLineOption();
    /**
     * Defaults: optional, given at most once, excluded by no other option.
     */
    private boolean optional = true;
    private boolean repeatable = false;
    private String[] illegalOptions = new String[0];

    /**
     * Runs the option; returns true when the wizard is to go on.
     */
    public abstract boolean execute(Wizard wizard, String[] params);

    /**
     * Option beans run through execute(Wizard, String[]) only.
     */
    public void execute(Wizard wizard) {
    }

    /**
     * Returns the names of the options that may not be given with this one.
     */
    public String[] getIllegalOptions() {
        return illegalOptions;
    }

    public CommandLineOption getOption() {
        return option;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setIllegalOptions(String[] illegalOptions) {
        this.illegalOptions = illegalOptions;
    }

    public void setOption(CommandLineOption option) {
        this.option = option;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }
}
