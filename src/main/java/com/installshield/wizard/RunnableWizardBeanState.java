/*
 * Keeps one running bean's progress and reports each change to a single listener as a new event
 * whose source is that bean. Changes to the percentage, the status text or the cancel flag are
 * reported. Setting the cancelable flag, the redisplay flag or the listener is not reported.
 */
package com.installshield.wizard;

/**
 * The progress of a running bean: percent complete and status text. Each
 * change is reported to the listener, if any.
 */
public class RunnableWizardBeanState {
    private RunnableWizardBean bean;
    /**
     * Only one listener is held: setting another replaces it, and null stops reporting.
     */
    private RunnableWizardBeanListener listener = null;
    private int percentComplete = 0;
    private String statusDescription = "";
    /**
     * Starts as true, so AsynchronousWizardAction.suspend passes until this is set to false.
     */
    private boolean cancelableOperation = true;
    /**
     * Set by cancel() and never cleared here.
     */
    private boolean canceled = false;
    private boolean redisplayProgress = false;

    public RunnableWizardBeanState(RunnableWizardBean bean) {
        this.bean = bean;
    }

    public void cancel() {
        canceled = true;
        stateChanged();
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Goes through setPercentComplete, so the sum is clamped and reported: 95 plus 10 gives 100,
     * and a negative increment lowers the value but never below 0.
     */
    public void incrementProgress(int increment) {
        setPercentComplete(percentComplete + increment);
    }

    public boolean isCancelableOperation() {
        return cancelableOperation;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Tells whether the progress must be shown again, as after the user was
     * asked something while the bean ran.
     */
    public boolean isRedisplayProgress() {
        return redisplayProgress;
    }

    public void setCancelableOperation(boolean cancelableOperation) {
        this.cancelableOperation = cancelableOperation;
    }

    public void setPercentComplete(int percentComplete) {
        // Clamps the value into 0..100, so 150 becomes 100 and -5 becomes 0. The listener is told
        // even when the stored value does not change.
        this.percentComplete = Math.max(0, Math.min(100, percentComplete));
        stateChanged();
    }

    public void setRedisplayProgress(boolean redisplayProgress) {
        this.redisplayProgress = redisplayProgress;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
        stateChanged();
    }

    public void setWizardRunnableListener(RunnableWizardBeanListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, a change is only stored.
     */
    private void stateChanged() {
        if (listener != null)
            listener.runnableWizardBeanStateChanged(new RunnableWizardBeanEvent(bean));
    }
}
