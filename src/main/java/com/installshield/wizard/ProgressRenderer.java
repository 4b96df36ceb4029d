package com.installshield.wizard;

/**
 * Shows the progress of a running bean in a user interface, through the
 * implementation it has for that interface.
 */
public interface ProgressRenderer {
    public void endProgress();

    /**
     * Null until an implementation is set, as in DefaultProgressRenderer.
     */
    public ProgressRendererImpl getProgressRendererImpl();

    /**
     * Returns the implementation class for the named user interface, or null.
     */
    public Class getProgressRendererImpl(String uiName);

    public void setProgressRendererImpl(ProgressRendererImpl impl);

    public void startProgress();

    public void updateProgress(RunnableWizardBeanState state);
}
