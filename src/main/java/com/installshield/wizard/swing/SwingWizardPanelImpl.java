package com.installshield.wizard.swing;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;

import javax.swing.JPanel;

/**
 * The Swing side of a wizard panel: the component the Swing interface shows
 * in its window for the panel. It is built on the panel's first visit and
 * kept; its methods run on the event dispatch thread.
 */
public abstract class SwingWizardPanelImpl extends JPanel implements WizardPanelImpl {
    private WizardPanel panel;
    /**
     * SwingWizardUI sets this after initialize has run, so initialize runs once for each impl.
     */
    private boolean initialized = false;

    /**
     * Called each time the panel is shown.
     */
    public void entered(WizardBeanEvent event) {
    }

    /**
     * Called when the user leaves the panel forward, before the panel is
     * asked whether it may be left.
     */
    public void exiting(WizardBeanEvent event) {
    }

    public WizardPanel getPanel() {
        return panel;
    }

    /**
     * The heading shown above the panel; "" shows none.
     */
    public String getTitle() {
        return "";
    }

    /**
     * Builds the panel's components; called on the first visit.
     */
    public void initialize(WizardBeanEvent event) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Set by SwingWizardUI when it makes the impl, before initialize.
     */
    public void setPanel(WizardPanel panel) {
        this.panel = panel;
    }
}
