/*
 * Holds what the user interface needs to show this action's progress: a renderer, or a dialog
 * database panel id that is used when the custom-panel flag is set. It also holds a progress state
 * made for this action. Suspending only checks that the state allows cancelling, and resuming does
 * nothing.
 */
package com.installshield.wizard;

import com.installshield.util.OperationRejectedException;

import java.beans.Transient;

/**
 * An action whose progress the user interface shows while it runs, in its
 * own progress renderer or in a custom panel of the dialog database.
 */
public class AsynchronousWizardAction extends WizardAction implements RunnableWizardBean {
    /**
     * Made together with the action and bound to it, so every change event it raises has this
     * action as its source.
     */
    private RunnableWizardBeanState state = new RunnableWizardBeanState(this);
    private ProgressRenderer progressRenderer = null;
    private boolean useCustomPanel = false;
    private String panelId = "";

    public String getPanelId() {
        return panelId;
    }

    public ProgressRenderer getProgressRenderer() {
        return progressRenderer;
    }

    /**
     * java.beans.Transient keeps this getter out of bean persistence such as XMLEncoder, so the
     * state is not written with the action's settings.
     */
    @Transient
    public RunnableWizardBeanState getState() {
        return state;
    }

    public boolean isUseCustomPanel() {
        return useCustomPanel;
    }

    public void resume() {
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public void setProgressRenderer(ProgressRenderer progressRenderer) {
        this.progressRenderer = progressRenderer;
    }

    public void setUseCustomPanel(boolean useCustomPanel) {
        this.useCustomPanel = useCustomPanel;
    }

    /**
     * Throws OperationRejectedException when the state marks the operation as not cancelable;
     * otherwise it returns and changes nothing.
     */
    public void suspend() throws OperationRejectedException {
        if (!state.isCancelableOperation())
            throw new OperationRejectedException();
    }
}
