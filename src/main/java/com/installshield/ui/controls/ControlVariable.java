package com.installshield.ui.controls;

import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.runtime.ISVariable;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Vector;

/**
 * The dialog database variable a control keeps its answer in, named by the
 * control's "Variable" property; the console and Swing controls share it.
 */
public class ControlVariable {

    /**
     * Returns the value of the control's variable, resolved, or null when it
     * has none or the variable is not set.
     */
    public static String getValue(ISControlDef def, WizardServices services, Object control) {
        // A control without a "Variable" property reads null without touching the database.
        String name = def.getProperty("Variable");
        if (name == null)
            return null;
        try {
            ISVariable variable = services.getISDatabase().getVariable(name);
            // The stored value is resolved on each read, so it keeps its unresolved form.
            return variable == null || variable.getValue() == null ? null : services.resolveString(variable.getValue());
        } catch (ServiceException e) {
            // A database failure is logged against the control and read as unset.
            services.logEvent(control, "err", e);
            return null;
        }
    }

    /**
     * The controls of a container that keep their answer in the same
     * variable as the control and are of its class, as radio buttons of one
     * group are, in the container's order; the control alone when it has no
     * variable. Controls not built yet are left out.
     */
    public static ISControl[] group(ISContainer container, ISControl control) {
        String name = control.getControlDefinition().getProperty("Variable");
        if (name == null)
            return new ISControl[] {control};
        Vector group = new Vector();
        ISControl[] all = container.getControls();
        for (int i = 0; i < all.length; i++) {
            // Null entries are skipped. The class must match exactly; a subclass is not grouped.
            if (all[i] != null && all[i].getClass() == control.getClass()
                && name.equals(all[i].getControlDefinition().getProperty("Variable")))
                group.addElement(all[i]);
        }
        ISControl[] result = new ISControl[group.size()];
        group.copyInto(result);
        return result;
    }

    /**
     * Records the answer in the control's variable, if it has one.
     */
    public static void setValue(ISControlDef def, WizardServices services, Object control, String value) {
        String name = def.getProperty("Variable");
        if (name == null)
            return;
        try {
            // Stored as given, unresolved. A failure is logged, not thrown.
            services.getISDatabase().setVariableValue(name, value);
        } catch (ServiceException e) {
            services.logEvent(control, "err", e);
        }
    }
}
