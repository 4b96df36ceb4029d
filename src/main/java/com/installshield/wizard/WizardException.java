package com.installshield.wizard;

import com.installshield.util.LocalizedStringResolver;

/**
 * A wizard could not be loaded, started or run. The error code tells what
 * failed; code 403 carries the exit code in its data.
 */
public class WizardException extends Exception {
    private int errorCode;
    private Object data;

    public WizardException(int errorCode) {
        this(errorCode, null, null);
    }

    public WizardException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public WizardException(int errorCode, String message, Object data) {
        // A null message falls back to the code's text, so the message is never null.
        super(message != null ? message : describe(errorCode));
        this.errorCode = errorCode;
        this.data = data;
    }

    /**
     * Returns the text of a code given without a message.
     */
    private static String describe(int errorCode) {
        String key = "WizardException." + errorCode;
        String text = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", key);
        // A text equal to the key counts as missing: code 7 with no entry gives "wizard error 7".
        return text.equals(key) ? "wizard error " + errorCode : text;
    }

    public Object getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
