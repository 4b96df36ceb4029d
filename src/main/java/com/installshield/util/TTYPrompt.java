package com.installshield.util;

/**
 * A question asked on the console: its text, its default answer, and the
 * numbered options to choose from, if any.
 */
public class TTYPrompt {
    private String text = "";
    private String defaultValue = null;
    /**
     * With no options, no number is in range, and promptInt returns only at the end of input,
     * giving 1.
     */
    private String[] options = new String[0];
    private boolean promptForOptionIndex = false;

    public String getDefaultValue() {
        return defaultValue;
    }

    public String[] getOptions() {
        return options;
    }

    public String getText() {
        return text;
    }

    public boolean isPromptForOptionIndex() {
        return promptForOptionIndex;
    }

    /**
     * Sets the default option by its 1-based number; 0 means none.
     */
    public void setDefaultValue(int defaultValue) {
        // Negative numbers also mean no default.
        this.defaultValue = defaultValue > 0 ? Integer.toString(defaultValue) : null;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setOptions(String[] options) {
        // The array is kept as given, not copied.
        this.options = options;
    }

    public void setPromptForOptionIndex(boolean promptForOptionIndex) {
        this.promptForOptionIndex = promptForOptionIndex;
    }

    public void setText(String text) {
        this.text = text;
    }
}
