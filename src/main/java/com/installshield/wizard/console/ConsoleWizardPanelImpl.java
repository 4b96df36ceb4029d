package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;

/**
 * The console side of a wizard panel: it prints the panel and reads its
 * answers when the panel is entered.
 */
public abstract class ConsoleWizardPanelImpl implements WizardPanelImpl {
    private WizardPanel panel;
    /**
     * Only setInitialized changes this flag; nothing in this class sets it, so isInitialized stays
     * false until a caller does.
     */
    private boolean initialized = false;

    /**
     * Prints the panel and asks its questions.
     */
    public abstract void entered(WizardBeanEvent event);

    public void exiting(WizardBeanEvent event) {
    }

    public WizardPanel getPanel() {
        return panel;
    }

    /**
     * Returns the console of the interface the event comes from.
     */
    protected TTYDisplay getTTY(WizardBeanEvent event) {
        // This cast needs the event to come from a ConsoleWizardUI; any other interface throws
        // ClassCastException.
        return ((ConsoleWizardUI) event.getUserInterface()).getTTY();
    }

    public void initialize(WizardBeanEvent event) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void redisplay(WizardBeanEvent event) {
        // Redisplaying reruns the whole entered step, so the panel is printed and its questions
        // are asked again.
        entered(event);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setPanel(WizardPanel panel) {
        this.panel = panel;
    }
}
