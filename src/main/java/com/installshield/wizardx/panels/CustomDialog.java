package com.installshield.wizardx.panels;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISContainerDef;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.AdvancedWizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

import java.beans.Transient;
import java.io.IOException;

/**
 * A wizard panel defined in the dialog database: the panel of the database
 * named by panelId, shown by the user interface with its controls (the
 * run-time ISPanel) and driven by the panel's events.
 */
public class CustomDialog extends WizardPanel {
    /**
     * Starts empty rather than null.
     */
    private String panelId = "";
    private ISPanel isPanel = null;

    /**
     * Puts the classes that handle the events of a panel, frame or modal
     * dialog into the archive being built, and builds it.
     */
    public static void buildDialog(AdvancedWizardBuilderSupport support, ISDatabaseDef def, ISContainerDef panel) {
        // The console and silent classes go in beside the event class. Any of the three may be
        // null, and a null one is skipped.
        String[] classes = {panel.getEventClassName(), panel.getConsoleClassName(), panel.getSilentClassName()};
        for (int i = 0; i < classes.length; i++) {
            if (classes[i] != null) {
                try {
                    support.putClass(classes[i]);
                } catch (IOException e) {
                    // A class that cannot be put is logged against the panel and the rest are
                    // still tried. The build below runs either way.
                    support.logEvent(panel, "err", e);
                }
            }
        }
        panel.build(support);
    }

    /**
     * Marks the run-time panel as transient, so java.beans encoders leave it out of the bean's
     * persisted properties.
     */
    @Transient
    public ISPanel getISPanel() {
        return isPanel;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setISPanel(ISPanel isPanel) {
        this.isPanel = isPanel;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }
}
