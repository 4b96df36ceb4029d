package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.ui.controls.ControlVariable;
import com.installshield.ui.controls.ISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Base of the Swing controls. A control keeps its definition, the dialog
 * database and its container, builds its components in createControl and
 * reads its definition's properties "Text" (what it shows; resolved, so $L,
 * $V, ... work) and "Variable" (the dialog database variable that holds its
 * answer, and gives the answer shown first), as the console controls do.
 */
public abstract class DefaultSwingControl implements ISControl {
    /**
     * Set through setWizard and setWizardServices before create. resolveString and the variable
     * accessors rely on wizardServices.
     */
    protected Wizard wizard = null;
    protected WizardServices wizardServices = null;

    private ISDatabaseDef db = null;
    private ISControlDef def = null;
    private ISContainer container = null;

    /**
     * Stores the definition, the database and the container, then builds the
     * control's components.
     */
    public void create(ISDatabaseDef db, ISControlDef def, ISContainer container) {
        this.db = db;
        this.def = def;
        this.container = container;
        // createControl runs inside create, so it can use the definition and container but nothing
        // set later in init.
        createControl();
    }

    /**
     * Builds the control's Swing components.
     */
    protected abstract void createControl();

    public ISContainer getContainer() {
        return container;
    }

    public ISControlDef getControlDefinition() {
        return def;
    }

    /**
     * The component keyboard focus enters the control at.
     */
    public JComponent getFirstFocusableComponent() {
        Object c = getNativeComponent();
        // A control whose native component is not a JComponent has no focus component.
        return c instanceof JComponent ? (JComponent) c : null;
    }

    public ISDatabaseDef getISDatabaseDef() {
        return db;
    }

    /**
     * The component keyboard focus leaves the control from.
     */
    public JComponent getLastFocusableComponent() {
        // A single-component control starts and ends focus on the same component.
        // SwingBrowseControl overrides this to end on its button.
        return getFirstFocusableComponent();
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
        return ControlVariable.getValue(def, wizardServices, this);
    }

    public void init() {
        // Subclasses set themselves up by overriding initControl.
        initControl();
    }

    /**
     * Sets the control up once it is built; called by init.
     */
    protected void initControl() {
    }

    public boolean isEnabled() {
        Object c = getNativeComponent();
        // A control whose native component is not a Component counts as enabled.
        return c instanceof Component ? ((Component) c).isEnabled() : true;
    }

    /**
     * Whether the control takes keyboard focus; a control that shows only
     * text does not.
     */
    public boolean isFocusable() {
        // Controls that take input override this.
        return false;
    }

    /**
     * Reads again what the control shows from its definition.
     */
    public void refreshExtendedProperties() {
    }

    public String resolveString(String value) {
        // null passes through unresolved.
        return value == null ? null : wizardServices.resolveString(value);
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public void setWizardServices(WizardServices services) {
        this.wizardServices = services;
    }

    /**
     * Records the answer in the control's variable, if it has one.
     */
    protected void setVariableValue(String value) {
        ControlVariable.setValue(def, wizardServices, this, value);
    }
}
