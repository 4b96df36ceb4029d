package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.ui.controls.ControlVariable;
import com.installshield.ui.controls.ISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * Base of the console controls. A control reads its definition's properties
 * "Text" (what it shows; resolved, so $L, $V, ... work) and "Variable" (the
 * dialog database variable that holds its answer, and gives the answer shown
 * as default).
 */
public abstract class DefaultConsoleControl implements ISControl {
    private ISControlDef def;
    private WizardServices services;

    /**
     * Shows the control and reads its answer, if it takes one.
     */
    public abstract void consoleInteraction(TTYDisplay tty);

    public void create(ISDatabaseDef db, ISControlDef def, ISContainer container) {
        this.def = def;
    }

    public ISControlDef getControlDefinition() {
        return def;
    }

    public Object getNativeComponent() {
        return this;
    }

    /**
     * Returns the control's text, resolved, or "".
     */
    protected String getText() {
        String text = def.getProperty("Text");
        return text == null ? "" : resolveString(text);
    }

    /**
     * Returns the value of the control's variable, resolved, or null when it
     * has none or the variable is not set.
     */
    protected String getVariableValue() {
        return ControlVariable.getValue(def, services, this);
    }

    public void init() {
    }

    protected String resolveString(String value) {
        return services.resolveString(value);
    }

    /**
     * The console controls need only the services.
     */
    public void setWizard(Wizard wizard) {
    }

    public void setWizardServices(WizardServices services) {
        this.services = services;
    }

    /**
     * Records the answer in the control's variable, if it has one.
     */
    protected void setVariableValue(String value) {
        ControlVariable.setValue(def, services, this, value);
    }
}
