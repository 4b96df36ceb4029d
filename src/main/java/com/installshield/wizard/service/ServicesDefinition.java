package com.installshield.wizard.service;

import com.installshield.util.CommandLineTokenizer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The services a wizard needs, the string resolver methods its services register and the
 * global resource locations searched before the wizard's own archive. Stored with the wizard
 * as a bean definition (services.xml); the persisted properties are serviceDefs,
 * stringResolverMethods and resourcePath.
 */
public class ServicesDefinition {
    /**
     * Each list keeps insertion order, and resource locations are searched in this order from the
     * front.
     */
    private Vector serviceDefs = new Vector();
    private Vector stringResolverMethods = new Vector();
    private Vector resourceLocations = new Vector();

    public ServicesDefinition() {
    }

    /**
     * Creates a copy of a definition; the copy can be changed without changing the original.
     */
    public ServicesDefinition(ServicesDefinition def) {
        // Merging into an empty definition copies everything. ServiceDefs and resolver defs are
        // created anew, so changing them leaves the original alone.
        mergeServicesDefinition(def);
    }

    public ServiceDef[] getServiceDefs() {
        ServiceDef[] defs = new ServiceDef[serviceDefs.size()];
        // The array is new, but the ServiceDef objects in it are the ones this definition holds.
        serviceDefs.copyInto(defs);
        return defs;
    }

    public void setServiceDefs(ServiceDef[] defs) {
        // A null array clears the list.
        serviceDefs.removeAllElements();
        for (int i = 0; defs != null && i < defs.length; i++) {
            serviceDefs.addElement(defs[i]);
        }
    }

    /**
     * Returns the definition of the named service, or null.
     */
    public ServiceDef getServiceDef(String name) {
        for (int i = 0; i < serviceDefs.size(); i++) {
            ServiceDef def = (ServiceDef) serviceDefs.elementAt(i);
            // The first match wins. A definition with a null name is never found, and asking for a
            // null name finds nothing.
            if (def.getName() != null && def.getName().equals(name)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Adds a service definition, replacing the one of the same name.
     */
    public void putServiceDef(ServiceDef def) {
        // A def with a null name never finds an old entry, so it is always appended.
        ServiceDef old = getServiceDef(def.getName());
        if (old != null) {
            // The new def replaces the old one in its place; the old one is found by identity.
            serviceDefs.setElementAt(def, serviceDefs.indexOf(old));
        } else {
            serviceDefs.addElement(def);
        }
    }

    /**
     * Returns the ServiceDef of every defined service.
     */
    public Enumeration services() {
        // This enumerates a snapshot, so definitions may be added or removed while it is read.
        return ((Vector) serviceDefs.clone()).elements();
    }

    public StringResolverMethodDef[] getStringResolverMethods() {
        StringResolverMethodDef[] defs = new StringResolverMethodDef[stringResolverMethods.size()];
        stringResolverMethods.copyInto(defs);
        return defs;
    }

    public void setStringResolverMethods(StringResolverMethodDef[] defs) {
        stringResolverMethods.removeAllElements();
        for (int i = 0; defs != null && i < defs.length; i++) {
            stringResolverMethods.addElement(defs[i]);
        }
    }

    public int getStringResolverMethodCount() {
        return stringResolverMethods.size();
    }

    public StringResolverMethodDef getStringResolverMethod(int index) {
        // An index outside 0 to count - 1 throws ArrayIndexOutOfBoundsException.
        return (StringResolverMethodDef) stringResolverMethods.elementAt(index);
    }

    /**
     * Adds a string resolver method unless one of the same class is defined already.
     */
    public void putStringResolverMethod(StringResolverMethodDef def) {
        for (int i = 0; i < stringResolverMethods.size(); i++) {
            StringResolverMethodDef old = (StringResolverMethodDef) stringResolverMethods.elementAt(i);
            // A def whose class name is null never matches, so each such def is added. Unlike
            // putServiceDef, an existing def is kept, not replaced.
            if (old.getClassName() != null && old.getClassName().equals(def.getClassName())) {
                return;
            }
        }
        stringResolverMethods.addElement(def);
    }

    /**
     * Returns the resource locations, space delimited (quoted where a location holds a space).
     * Each location is a path relative to the parent of the wizard home and carries its own
     * "+" archive separator, e.g. "resources.jar+/resId" or "tempdir+".
     */
    public String getResourcePath() {
        String[] locations = new String[resourceLocations.size()];
        resourceLocations.copyInto(locations);
        // setResourcePath must read back what this writes, so both sides use CommandLineTokenizer.
        return CommandLineTokenizer.createSpaceDelimitedString(locations);
    }

    public void setResourcePath(String path) {
        resourceLocations.removeAllElements();
        // A null path leaves the list empty.
        if (path != null) {
            for (CommandLineTokenizer t = new CommandLineTokenizer(path); t.hasMoreElements();) {
                resourceLocations.addElement(t.nextElement());
            }
        }
    }

    /**
     * Makes a location the first one searched.
     */
    public void prependResourceLocation(String location) {
        // The first earlier occurrence is removed, so the location moves to the front instead of
        // being listed twice.
        resourceLocations.removeElement(location);
        resourceLocations.insertElementAt(location, 0);
    }

    /**
     * Adds a location to the end of the search list unless it is there already.
     */
    public void putResourceLocation(String location) {
        // Locations are compared by equals, so the same place spelled differently is added twice.
        if (!resourceLocations.contains(location)) {
            resourceLocations.addElement(location);
        }
    }

    public void removeResourceLocation(String location) {
        resourceLocations.removeElement(location);
    }

    public void removeAllResourceLocations() {
        resourceLocations.removeAllElements();
    }

    /**
     * Adds the services, string resolver methods and resource locations of another definition
     * that this one lacks; what this one defines already is kept.
     */
    public void mergeServicesDefinition(ServicesDefinition def) {
        for (int i = 0; i < def.serviceDefs.size(); i++) {
            ServiceDef s = (ServiceDef) def.serviceDefs.elementAt(i);
            // Names this definition already has win, and the other definition's def of the same
            // name is skipped, not merged.
            if (getServiceDef(s.getName()) == null) {
                // The def is copied, so later changes to the other definition's ServiceDef do not
                // reach this one.
                serviceDefs.addElement(new ServiceDef(s.getName(), s.getServiceInterface(), s.getImplementor()));
            }
        }
        for (int i = 0; i < def.stringResolverMethods.size(); i++) {
            StringResolverMethodDef m = (StringResolverMethodDef) def.stringResolverMethods.elementAt(i);
            // This goes through putStringResolverMethod, so a class that is already defined here
            // is skipped.
            putStringResolverMethod(new StringResolverMethodDef(m.getClassName(), m.getContext()));
        }
        for (int i = 0; i < def.resourceLocations.size(); i++) {
            // These locations are appended after this definition's own, so the own locations are
            // searched first.
            putResourceLocation((String) def.resourceLocations.elementAt(i));
        }
    }
}
