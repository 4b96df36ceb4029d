package com.installshield.wizardx.panels;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.wizard.AdvancedWizardBuilderSupport;
import com.installshield.wizard.WizardPanel;

/**
 * A wizard panel defined in the dialog database.
 */
public class CustomDialog extends WizardPanel {

    /**
     * Puts what a panel of the dialog database needs at run time into the
     * archive being built.
     */
    public static void buildDialog(AdvancedWizardBuilderSupport support, ISDatabaseDef def, ISPanelDef panel) {
    }
}
