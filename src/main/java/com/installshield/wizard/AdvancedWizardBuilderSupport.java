package com.installshield.wizard;

import com.installshield.database.designtime.ISDatabaseDef;

/**
 * The builder support of a wizard build, with the dialog database the
 * wizard's panels and setup files are defined in.
 */
public interface AdvancedWizardBuilderSupport extends WizardBuilderSupport {
    /**
     * The design-time definition of the dialog database.
     */
    public ISDatabaseDef getISDatabaseDef();
}
