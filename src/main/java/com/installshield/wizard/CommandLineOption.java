package com.installshield.wizard;

import com.installshield.qjml.PropertyAccessible;

/**
 * The option a command-line bean answers to: its value is the option's name
 * without the leading "-".
 */
public class CommandLineOption implements PropertyAccessible {
    /**
     * Empty until set; e.g. "silent" for the -silent option.
     */
    private String value = "";

    public CommandLineOption() {
    }

    public CommandLineOption(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
