/*
 * Handles the repeatable command-line option -echo by printing "echo:" followed by each argument
 * separated by spaces, and returns true.
 */
package com.installshield.wizard;

/**
 * A command-line bean for tests: -echo prints its arguments.
 */
public class EchoOption extends CommandLineBean {

    public EchoOption() {
        setOption(new CommandLineOption("echo"));
        setRepeatable(true);
    }

    public boolean execute(Wizard wizard, String[] params) {
        StringBuffer line = new StringBuffer("echo:");
        for (int i = 0; i < params.length; i++)
            line.append(' ').append(params[i]);
        System.out.println(line);
        return true;
    }
}
