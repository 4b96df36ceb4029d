package com.installshield.product.service.registry;

/**
 * A local persisted variable: a named value that the registry keeps with one
 * installed software object (Local_Persisted_Variables_Table) and forgets
 * with it.
 */
public class ISLocalPersistedVariableDef extends PersistedVariableDef {

    /**
     * Empty; createLocalPersistedVariable hands it out this way, to be named and valued.
     */
    public ISLocalPersistedVariableDef() {
    }

    public ISLocalPersistedVariableDef(String name, String value, String description, boolean secret) {
        super(name, value, description, secret);
    }
}
