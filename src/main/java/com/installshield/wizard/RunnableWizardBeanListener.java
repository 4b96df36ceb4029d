package com.installshield.wizard;

/**
 * Follows the state of a running bean, such as a user interface showing its
 * progress.
 */
public interface RunnableWizardBeanListener {
    /**
     * Called on the thread that changed the state, once per change.
     */
    public void runnableWizardBeanStateChanged(RunnableWizardBeanEvent event);
}
