package com.installshield.wizard;

import com.installshield.util.OperationRejectedException;

/**
 * A wizard bean whose work runs for a while and reports its progress
 * through its state.
 */
public interface RunnableWizardBean {
    public ProgressRenderer getProgressRenderer();

    public RunnableWizardBeanState getState();

    public Wizard getWizard();

    public void resume();

    /**
     * Throws when the work cannot be interrupted, as AsynchronousWizardAction does.
     */
    public void suspend() throws OperationRejectedException;
}
