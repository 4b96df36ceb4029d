package com.installshield.wizard;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISDialogEventDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.runtime.impl.ISDatabaseImpl;
import com.installshield.database.runtime.impl.ISDialogEventImpl;
import com.installshield.event.EventDispatcher;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.CustomDialog;

/**
 * The listener a wizard runs with unless its definition names another. It
 * starts the user interface the wizard names, hands it each bean, and runs
 * the beans that are not panels of that interface: actions, reporting
 * runnable ones to the interface while they run. Without an interface, the
 * panels of the dialog database fire their silent events.
 */
public class StandardWizardListener implements WizardListener {

    public void currentBeanChanged(WizardEvent event) {
        Wizard wizard = event.getWizard();
        WizardUI ui = wizard.getUI();
        // An interface that handles the bean itself ends the work here.
        if (ui != null && ui.currentBeanChanged(event))
            return;
        WizardBean bean = wizard.getCurrentBean();
        // Silent events fire only when no interface started.
        if (ui == null && bean instanceof CustomDialog)
            fireSilentEvent(wizard, (CustomDialog) bean);
        if (bean instanceof WizardAction) {
            // Runnable beans are reported only when there is an interface to show them.
            RunnableWizardBean runnable = (ui != null && bean instanceof RunnableWizardBean) ? (RunnableWizardBean) bean : null;
            if (runnable != null)
                ui.runnableBeanStarted(runnable);
            try {
                ((WizardAction) bean).execute(new WizardBeanEvent(event, ui));
            } finally {
                // Stopped in finally, so the interface leaves its progress display even when
                // execute throws.
                if (runnable != null)
                    ui.runnableBeanStopped(runnable);
            }
        }
    }

    /**
     * Fires the silent event of a dialog database panel reached without a
     * user interface, as the console interface fires its console events.
     */
    private void fireSilentEvent(Wizard wizard, CustomDialog dialog) {
        try {
            WizardServices services = dialog.getServices();
            // getDatabaseDef gives the design-time definition panel and event lookups need.
            ISDatabaseDef db = services.getISDatabase().getDatabaseDef();
            ISPanelDef panel = db.getPanel(dialog.getPanelId());
            ISDialogEventDef event = db.getDialogEvent(panel, ISModalDialogDef.SILENT_EXECUTE_EVENT, SilentMode.INTERFACE_NAME);
            // A panel with no silent event does nothing.
            if (event != null)
                EventDispatcher.getEventDispatcher().triggerEvent(new ISDialogEventImpl(new ISDatabaseImpl(db), event),
                    new ISDialogContext(wizard, new ConsolePanel(wizard, services, db, panel, null)));
        } catch (ServiceException e) {
            // A failing service is logged and the wizard goes on.
            wizard.getServices().logEvent(this, "err", e);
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
            // Every interface with the matching name is tried in turn if an earlier chain fails to
            // start.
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
