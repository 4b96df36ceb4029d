/*
 * Keeps the selection zero-based and converts it to the one-based numbers the console prompt
 * shows.
 */
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.util.TTYPrompt;

/**
 * A choice among numbered options on the console.
 */
public class ConsoleChoice {
    private String caption = "";
    private String[] options = new String[0];
    private boolean multiSelect = false;
    /**
     * -1 means no selection; the prompt then gets 0 as its default.
     */
    private int selected = -1;

    /**
     * Shows the options and reads the number of the one chosen.
     */
    public void consoleInteraction(TTYDisplay tty) {
        TTYPrompt prompt = new TTYPrompt();
        prompt.setText(caption);
        prompt.setOptions(options);
        // The prompt counts from 1: a selection of 2 is shown as default 3, and an answer of 3 is
        // stored back as 2.
        prompt.setDefaultValue(selected + 1);
        prompt.setPromptForOptionIndex(true);
        selected = tty.promptInt(prompt) - 1;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
