package com.installshield.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The named install conditions a product hands to Windows Installer. They are
 * not evaluated here, only kept by name in the order they were added.
 */
public class MSIConditionSet {
    private Vector names = new Vector();
    private Hashtable conditions = new Hashtable();

    public Enumeration names() {
        return ((Vector)names.clone()).elements();
    }

    public Object get(String name) {
        return conditions.get(name);
    }

    /**
     * Replacing a condition keeps its name's first position; conditions are held as given and
     * never checked.
     */
    public void put(String name, Object condition) {
        if (!names.contains(name))
            names.addElement(name);
        conditions.put(name, condition);
    }

    /**
     * Removing a name that is not present changes nothing.
     */
    public void remove(String name) {
        names.removeElement(name);
        conditions.remove(name);
    }
}
