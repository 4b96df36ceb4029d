/*
 * Receives the events of a wizard's run: initializing, start, each change of current bean, and
 * finish.
 */
package com.installshield.wizard;

/**
 * Follows a wizard's run.
 */
public interface WizardListener {
    public void currentBeanChanged(WizardEvent event);

    public void wizardFinished(WizardEvent event);

    public void wizardInitializing(WizardEvent event);

    public void wizardStarted(WizardEvent event);
}
