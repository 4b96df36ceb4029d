/*
 * Holds a bean's id, its active and bidirectional flags, its conditions and a private store of
 * named values. Calls for resources, services, logging and string resolution go through
 * getServices to the wizard given by setWizard, so setWizard must come before any of them.
 * setConditions links each condition back to this bean, and the name lookups read the conditions
 * in array order.
 */
package com.installshield.wizard;

import com.installshield.beans.PropertiesExtendible;
import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.UID;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.beans.Transient;
import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A bean of a wizard's tree: a panel, an action or a sequence of beans. A bean
 * takes part in a run when it is active and all its conditions are true.
 */
public class WizardBean implements PropertyAccessible, PropertiesExtendible, WizardBuilder {
    /**
     * Each new bean gets a fresh id; WizardTree.getBean finds beans by this id, and setBeanId
     * replaces it.
     */
    private String beanId = UID.createUIDAsString();
    private boolean active = true;
    private boolean bidirectional = true;
    /**
     * Starts empty, not null, so conditionNames and getCondition simply find nothing on a bean
     * without conditions.
     */
    private WizardBeanCondition[] conditions = new WizardBeanCondition[0];
    private Hashtable extendedProperties = new Hashtable();
    private Hashtable values = new Hashtable();
    private Wizard wizard = null;

    public void build(WizardBuilderSupport support) {
    }

    /**
     * Each name comes from the condition's getName, which falls back to the class name without
     * package, so two unnamed conditions of one class give the same name twice.
     */
    public Enumeration conditionNames() {
        Vector names = new Vector();
        for (int i = 0; i < conditions.length; i++)
            names.addElement(conditions[i].getName());
        return names.elements();
    }

    public String getBeanId() {
        return beanId;
    }

    /**
     * The first match in array order wins, so a later condition with a duplicate name is never
     * returned here; null when no name matches.
     */
    public WizardBeanCondition getCondition(String name) {
        for (int i = 0; i < conditions.length; i++) {
            if (conditions[i].getName().equals(name))
                return conditions[i];
        }
        return null;
    }

    public WizardBeanCondition[] getConditions() {
        return conditions;
    }

    /**
     * Returns the name of the bean's class without its package.
     */
    @Transient
    public String getDisplayName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Transient
    public Dictionary getExtendedProperties() {
        return extendedProperties;
    }

    public URL getResource(String name) throws IOException {
        return getServices().getResource(name);
    }

    public Service getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    /**
     * With no wizard set this throws a NullPointerException, and so do getResource, getService,
     * logEvent and resolveString, which all call it.
     */
    @Transient
    public WizardServices getServices() {
        return wizard.getServices();
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    @Transient
    public Wizard getWizard() {
        return wizard;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void logEvent(Object source, String type, Object details) {
        getServices().logEvent(source, type, details);
    }

    public String resolveString(String value) {
        return getServices().resolveString(value);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    /**
     * The array is kept as given, not copied, and each condition is pointed back at this bean so
     * its getWizardBean returns it.
     */
    public void setConditions(WizardBeanCondition[] conditions) {
        this.conditions = conditions;
        for (int i = 0; i < conditions.length; i++)
            conditions[i].setWizardBean(this);
    }

    /**
     * A null value removes the name instead, because a Hashtable refuses null values; getValue
     * returns null either way.
     */
    public void setValue(String name, Object value) {
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }
}
