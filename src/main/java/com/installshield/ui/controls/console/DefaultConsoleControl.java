package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.ui.controls.ControlVariable;
import com.installshield.ui.controls.ISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleChoice;
import com.installshield.wizard.service.WizardServices;

/**
 * Base of the console controls. A control reads its definition's properties
 * "Text" (what it shows; resolved, so $L, $V, ... work) and "Variable" (the
 * dialog database variable that holds its answer, and gives the answer shown
 * as default).
 */
public abstract class DefaultConsoleControl implements ISControl {
    private static final String RESOURCES = "com.installshield.wizard.i18n.WizardResources";

    private ISControlDef def;
    private ISContainer container;
    private Wizard wizard;
    private WizardServices services;

    /**
     * Asks a question answered by Yes or No, chosen by number, and returns
     * whether the answer is Yes; the answer given before is the default.
     */
    protected static boolean askYesNo(TTYDisplay tty, String question, boolean yes) {
        ConsoleChoice choice = new ConsoleChoice();
        choice.setCaption(question);
        choice.setOptions(new String[] {
            LocalizedStringResolver.resolve(RESOURCES, "yes"), LocalizedStringResolver.resolve(RESOURCES, "no")});
        // Yes is option 0 and No is option 1; the default follows the current answer.
        choice.setSelected(yes ? 0 : 1);
        choice.consoleInteraction(tty);
        return choice.getSelectedIndex() == 0;
    }

    /**
     * Shows the control and reads its answer, if it takes one.
     */
    public abstract void consoleInteraction(TTYDisplay tty);

    public void create(ISDatabaseDef db, ISControlDef def, ISContainer container) {
        this.def = def;
        // The database is not kept. Wizard and services arrive through their setters before
        // create.
        this.container = container;
    }

    public ISContainer getContainer() {
        return container;
    }

    public ISControlDef getControlDefinition() {
        return def;
    }

    /**
     * The console control is its own native component, with no widget behind it.
     */
    public Object getNativeComponent() {
        return this;
    }

    /**
     * Returns the control's text, resolved, or "".
     */
    protected String getText() {
        String text = def.getProperty("Text");
        // A missing Text property gives "", so callers can test the length without a null check.
        return text == null ? "" : resolveString(text);
    }

    /**
     * The wizard the control's container belongs to.
     */
    protected Wizard getWizard() {
        return wizard;
    }

    /**
     * Returns the value of the control's variable, resolved, or null when it
     * has none or the variable is not set.
     */
    protected String getVariableValue() {
        return ControlVariable.getValue(def, services, this);
    }

    protected WizardServices getWizardServices() {
        return services;
    }

    public void init() {
    }

    protected String resolveString(String value) {
        // Unlike the container's version, null is handed to the services as is.
        return services.resolveString(value);
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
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
