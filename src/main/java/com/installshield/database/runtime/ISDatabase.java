package com.installshield.database.runtime;

import com.installshield.database.designtime.ISDatabaseDef;

/**
 * The run-time view of a wizard's dialog database: its events, its variables
 * and its design-time definition.
 */
public interface ISDatabase {
    /**
     * The design-time definition behind this view, for queries this interface does not offer.
     */
    public ISDatabaseDef getDatabaseDef();

    /**
     * Returns the wizard event of the name, or null.
     */
    public ISEvent getEventByName(String name);

    /**
     * Returns the wizard event of the UUID, or null.
     */
    public ISEvent getEventByUUID(String uuid);

    /**
     * Returns the variable of the given name, or null.
     */
    public ISVariable getVariable(String name);

    /**
     * Sets the value of a variable, creating it when it does not exist.
     */
    public void setVariableValue(String name, String value);
}
