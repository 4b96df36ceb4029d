package com.installshield.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Console output and input of the wizard: lines, rules, and prompts read
 * from standard input. An empty answer takes the default; at the end of
 * input every prompt takes its default. With accessibility on, rules are
 * left out, so a screen reader reads only text.
 */
public class TTYDisplay {
    private static final String BUNDLE = "com.installshield.wizard.i18n.WizardResources";
    /**
     * One reader over System.in is shared by every display, so input it has buffered is not lost
     * between displays.
     */
    private static BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    private boolean accessibilityEnabled = false;
    private boolean endOfInput = false;

    public void printHRule() {
        // Only rules are dropped; text lines still print.
        if (!accessibilityEnabled)
            System.out.println("-------------------------------------------------------------------------------");
    }

    public void printLine() {
        System.out.println();
    }

    public void printLine(String text) {
        System.out.println(text);
    }

    /**
     * Shows a message and waits for Enter, which selects the message's one
     * answer.
     */
    public void printMessage(String prompt, String value) {
        printLine(prompt);
        printLine();
        // The answer is ignored; it only waits for Enter or the end of input.
        prompt(LocalizedStringResolver.resolve(BUNDLE, "TTYDisplay.pressEnter", new String[] {value}), "");
    }

    /**
     * Asks the prompt's question; with options, asks for one of their numbers.
     */
    public String prompt(TTYPrompt prompt) {
        // The chosen 1-based number is returned as a string.
        if (prompt.isPromptForOptionIndex())
            return Integer.toString(promptInt(prompt));
        return prompt(prompt.getText(), prompt.getDefaultValue());
    }

    public String prompt(String text, String defaultValue) {
        return ask(text, defaultValue, false);
    }

    /**
     * Asks for a secret, such as a password: on a terminal what is typed is
     * not shown, and a default is shown as stars.
     */
    public String promptPassword(String text, String defaultValue) {
        return ask(text, defaultValue, true);
    }

    private String ask(String text, String defaultValue, boolean secret) {
        if (defaultValue != null && defaultValue.length() > 0)
            System.out.print(text + " [" + (secret ? "*****" : defaultValue) + "] ");
        else
            System.out.print(text + " ");
        System.out.flush();
        // System.console() is null when input or output is redirected; a secret is then read as a
        // plain line and echoed.
        Console console = secret ? System.console() : null;
        String answer;
        if (console != null) {
            char[] typed = console.readPassword();
            answer = typed == null ? null : new String(typed);
        } else {
            answer = readLine();
        }
        // Set on every read, so it reflects only the latest answer.
        endOfInput = answer == null;
        if (endOfInput)
            System.out.println();
        // A blank answer or the end of input takes the default, or "" when there is none.
        if (answer == null || answer.trim().length() == 0)
            return defaultValue != null ? defaultValue : "";
        return answer.trim();
    }

    /**
     * Lists the prompt's options numbered from 1 and returns the number
     * chosen; a number out of range or no number is refused and asked again.
     * At the end of input without a default, the first option is taken.
     */
    public int promptInt(TTYPrompt prompt) {
        String[] options = prompt.getOptions();
        if (prompt.getText() != null && prompt.getText().length() > 0)
            printLine(prompt.getText());
        for (int i = 0; i < options.length; i++)
            printLine("  " + (i + 1) + ". " + options[i]);
        String text = LocalizedStringResolver.resolve(BUNDLE, "TTYDisplay.chooseNumber");
        while (true) {
            // The default goes through the same parse, so it has to be an option number to be
            // accepted.
            String answer = prompt(text, prompt.getDefaultValue());
            try {
                int choice = Integer.parseInt(answer);
                if (choice >= 1 && choice <= options.length)
                    return choice;
            } catch (NumberFormatException e) {
            }
            // Without this, a closed input with no valid default would ask forever.
            if (endOfInput)
                return 1;
            printLine(LocalizedStringResolver.resolve(BUNDLE, "TTYDisplay.invalidNumber", new String[] {Integer.toString(options.length)}));
        }
    }

    private static synchronized String readLine() {
        try {
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public void setAccessibilityEnabled(boolean accessibilityEnabled) {
        this.accessibilityEnabled = accessibilityEnabled;
    }
}
