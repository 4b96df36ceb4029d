package com.installshield.wizard;

/**
 * An event handed to a wizard bean, with the user interface it runs in.
 */
public class WizardBeanEvent extends WizardEvent {
    private WizardUI userInterface;

    public WizardBeanEvent(Wizard wizard, WizardUI userInterface) {
        super(wizard);
        this.userInterface = userInterface;
    }

    /**
     * Keeps only the given event's wizard and pairs it with this user interface.
     */
    public WizardBeanEvent(WizardEvent event, WizardUI userInterface) {
        this(event.getWizard(), userInterface);
    }

    public WizardUI getUserInterface() {
        return userInterface;
    }
}
