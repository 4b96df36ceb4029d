package com.installshield.wizard;

/**
 * The listener a wizard runs with unless its definition names another. It
 * starts the user interface the wizard names, hands it each bean, and runs
 * the beans that are not panels of that interface: actions, reporting
 * runnable ones to the interface while they run.
 */
public class StandardWizardListener implements WizardListener {

    public void currentBeanChanged(WizardEvent event) {
        Wizard wizard = event.getWizard();
        WizardUI ui = wizard.getUI();
        if (ui != null && ui.currentBeanChanged(event))
            return;
        WizardBean bean = wizard.getCurrentBean();
        if (bean instanceof WizardAction) {
            RunnableWizardBean runnable = (ui != null && bean instanceof RunnableWizardBean) ? (RunnableWizardBean) bean : null;
            if (runnable != null)
                ui.runnableBeanStarted(runnable);
            try {
                ((WizardAction) bean).execute(new WizardBeanEvent(event, ui));
            } finally {
                if (runnable != null)
                    ui.runnableBeanStopped(runnable);
            }
        }
    }

    public void wizardFinished(WizardEvent event) {
        WizardUI ui = event.getWizard().getUI();
        if (ui != null)
            ui.destroy();
    }

    public void wizardInitializing(WizardEvent event) {
    }

    /**
     * Starts the interface named by the wizard's interface name, or the next
     * one down its chain when it cannot start. Without one, the wizard runs
     * its actions only.
     */
    public void wizardStarted(WizardEvent event) {
        Wizard wizard = event.getWizard();
        WizardUI[] uis = wizard.getInterfaces();
        for (int i = 0; i < uis.length; i++) {
            if (uis[i].getName().equals(wizard.getInterfaceName())) {
                for (WizardUI ui = uis[i]; ui != null; ui = ui.getNextUI(wizard)) {
                    try {
                        ui.initialize(wizard);
                        wizard.setUI(ui);
                        return;
                    } catch (Throwable t) {
                        wizard.getServices().logEvent(this, "wrn", t);
                    }
                }
            }
        }
    }
}
