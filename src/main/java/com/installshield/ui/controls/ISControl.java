package com.installshield.ui.controls;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A run-time control built from its definition; a container sets the wizard
 * and services, then calls create and init.
 */
public interface ISControl {

    /**
     * Called after setWizard and setWizardServices, before init.
     */
    public void create(ISDatabaseDef db, ISControlDef def, ISContainer container);

    public ISControlDef getControlDefinition();

    /**
     * Returns the user interface's own component of the control.
     */
    public Object getNativeComponent();

    /**
     * Called once create has run, so the definition and container are set.
     */
    public void init();

    public void setWizard(Wizard wizard);

    public void setWizardServices(WizardServices services);
}
