package com.installshield.wizard;

import com.installshield.wizard.service.system.SystemUtilService;

/**
 * An action for tests: prints its resolved text, may mark a file to delete
 * when the wizard ends, and may end the wizard with an exit code.
 */
public class PrintAction extends WizardAction {
    private String text = "";
    private String deleteOnExit = null;
    /**
     * A negative exit code means the wizard is not ended; 0 and above end it with that code.
     */
    private int exitCode = -1;

    public void execute(WizardBeanEvent event) {
        // The text is resolved first, so macros in it print their values.
        System.out.println(resolveString(text));
        try {
            if (deleteOnExit != null)
                ((SystemUtilService) getService("systemUtilService")).deleteFileOnExit(deleteOnExit);
        } catch (Exception e) {
            // Wrapped as unchecked, since execute declares no exceptions.
            throw new RuntimeException(e);
        }
        if (exitCode >= 0)
            getWizard().exit(exitCode);
    }

    public String getDeleteOnExit() {
        return deleteOnExit;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getText() {
        return text;
    }

    public void setDeleteOnExit(String deleteOnExit) {
        this.deleteOnExit = deleteOnExit;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public void setText(String text) {
        this.text = text;
    }
}
