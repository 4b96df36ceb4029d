package com.installshield.database.runtime;

/**
 * The run-time view of a wizard's dialog database: its events and its
 * variables.
 */
public interface ISDatabase {
    public ISEvent getEventByName(String name);

    public ISEvent getEventByUUID(String uuid);

    /**
     * Returns the variable of the given name, or null.
     */
    public ISVariable getVariable(String name);
}
