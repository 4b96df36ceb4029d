package com.installshield.wizard;

/**
 * The part of a progress renderer that draws it in one user interface.
 */
public interface ProgressRendererImpl {
    public void endProgress();

    public void startProgress();

    /**
     * DefaultProgressRenderer forwards the state unchanged.
     */
    public void updateProgress(RunnableWizardBeanState state);
}
