package com.installshield.wizard;

import java.beans.Transient;

/**
 * A wizard bean that the user interface shows as a panel. Its look in a user
 * interface named X comes from the class named like the panel's class
 * followed by X and "Impl" (for "console": FooPanelConsoleImpl), found up the
 * panel's class chain.
 */
public class WizardPanel extends WizardBean {
    private String helpString = "";
    /**
     * False until the wizard enters the panel; kept out of definitions as run-time state.
     */
    private boolean entered = false;
    private WizardPanelImpl wizardPanelImpl = null;

    /**
     * Returns true by default; subclasses override to react on entry.
     */
    public boolean entered(WizardBeanEvent event) {
        return true;
    }

    public void exited(WizardBeanEvent event) {
    }

    public String getHelpString() {
        return helpString;
    }

    @Transient
    public WizardPanelImpl getWizardPanelImpl() {
        return wizardPanelImpl;
    }

    /**
     * Returns the panel's implementation class for the named user interface,
     * or null when it has none.
     */
    public Class getWizardPanelImpl(String uiName) {
        // "console" gives "ConsoleImpl"; the name must not be empty, since its first letter is
        // read.
        String suffix = Character.toUpperCase(uiName.charAt(0)) + uiName.substring(1) + "Impl";
        // Walks up to WizardPanel itself, so the closest class with an impl wins and a subclass
        // without one uses its parent's.
        for (Class c = getClass(); WizardPanel.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                return Class.forName(c.getName() + suffix);
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    @Transient
    public boolean isEntered() {
        return entered;
    }

    /**
     * Both return true by default, so the panel can always be entered and left.
     */
    public boolean queryEnter(WizardBeanEvent event) {
        return true;
    }

    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    public void setHelpString(String helpString) {
        this.helpString = helpString;
    }

    public void setWizardPanelImpl(WizardPanelImpl wizardPanelImpl) {
        this.wizardPanelImpl = wizardPanelImpl;
    }
}
