/*
 * Looks up a bean by id in the wizard's tree and reads one property through its introspected
 * getter, returning the value's text. It returns null for a wrong argument count, a missing tree,
 * dot, bean or property, and for a property without a getter.
 */
package com.installshield.wizard;

import com.installshield.util.StringResolverMethod;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Resolves $W(beanId.property) to the property of a bean in a wizard's tree.
 */
public class WizardBeansPropertiesMethod implements StringResolverMethod {
    private Wizard wizard;

    public WizardBeansPropertiesMethod(Wizard wizard) {
        this.wizard = wizard;
    }

    public String evaluate(String[] args) {
        if (args.length != 1 || wizard.getWizardTree() == null)
            return null;
        // Splits at the first dot: "panel1.title" gives bean id "panel1" and property "title".
        int dot = args[0].indexOf('.');
        if (dot == -1)
            return null;
        WizardBean bean = wizard.getWizardTree().getBean(args[0].substring(0, dot));
        if (bean == null)
            return null;
        String property = args[0].substring(dot + 1);
        try {
            PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getName().equals(property) && pds[i].getReadMethod() != null)
                    return String.valueOf(pds[i].getReadMethod().invoke(bean, new Object[0]));
            }
        } catch (Exception e) {
            // A failed introspection or getter call is logged as a warning and then gives null,
            // like a miss.
            wizard.getServices().logEvent(this, "wrn", e);
        }
        return null;
    }

    public String getName() {
        return "W";
    }
}
