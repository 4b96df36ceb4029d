package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.ui.controls.DefaultISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.WizardServices;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Base of the console containers: builds the console controls of a container
 * definition (the "console" run-time class of each control kind) and shows
 * the container on the wizard's console, its title first, then its controls
 * in tab order. A control whose class cannot be found is left out.
 */
public abstract class DefaultConsoleContainer extends DefaultISContainer {
    private static final String CONSOLE_INTERFACE = "console";

    /**
     * Built controls, keyed by control name. A second definition with the same name gets the
     * control already built.
     */
    private Hashtable controls = new Hashtable();
    private String title = null;

    public DefaultConsoleContainer(Wizard wizard, WizardServices services, ISDatabaseDef db, ISContainerDef def) {
        super(wizard, services, db, def);
        // Called after super returns, so the controls table, initialized only then, exists when
        // createControl runs.
        createControls();
    }

    /**
     * Shows the title, if any, and lets each control show itself and read its
     * answer.
     */
    public void consoleInteraction() {
        TTYDisplay tty = getTTY();
        if (title != null && title.trim().length() > 0) {
            tty.printLine(title);
            tty.printLine();
        }
        ISControl[] list = getControls();
        for (int i = 0; i < list.length; i++) {
            // A control whose class was not found or that failed to build is null and skipped.
            if (list[i] != null)
                ((DefaultConsoleControl) list[i]).consoleInteraction(tty);
        }
    }

    /**
     * Builds the console control of a definition; the base class would pick
     * the Swing one.
     */
    protected ISControl createControl(ISDatabaseDef database, ISControlDef controlDef) {
        ISControl control = (ISControl) controls.get(controlDef.getName());
        // Branding has no console form; getISBrandingClass also returns null.
        if (control == null && !controlDef.getType().equals("ISBranding")) {
            Class controlClass;
            try {
                // The run-time class is looked up by the definition's Java class name under the
                // "console" interface.
                controlClass = Class.forName(database.getRTControlClass(controlDef.getClass().getName(), CONSOLE_INTERFACE));
            } catch (ClassNotFoundException e) {
                // A missing class leaves the control out without logging.
                return null;
            }
            try {
                control = (ISControl) controlClass.newInstance();
                control.setWizard(wizard);
                control.setWizardServices(wizardServices);
                control.create(database, controlDef, this);
                // Wizard and services are set before create and init, because init may read the
                // variable through the services, as ConsoleTextField does.
                control.init();
                // Only a fully built control is cached, so a failed one is attempted again on the
                // next request.
                controls.put(controlDef.getName(), control);
            } catch (Exception e) {
                e.printStackTrace();
                control = null;
            }
        }
        return control;
    }

    public Color getBackgroundColor() {
        return null;
    }

    public ISControl getControl(String name) {
        return (ISControl) controls.get(name);
    }

    public Color getForegroundColor() {
        return null;
    }

    protected String getISBrandingClass() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    protected TTYDisplay getTTY() {
        return ((ConsoleWizardUI) wizard.getUI()).getTTY();
    }

    public String resolveString(String value) {
        // null passes through unresolved.
        return value == null ? null : wizardServices.resolveString(value);
    }

    public void setBackgroundColor(Color color) {
    }

    public void setForegroundColor(Color color) {
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
