package com.installshield.wizard;

/**
 * Shows the progress of a running bean in a user interface.
 */
public interface ProgressRenderer {
    public void endProgress();

    public void startProgress();

    public void updateProgress(RunnableWizardBeanState state);
}
