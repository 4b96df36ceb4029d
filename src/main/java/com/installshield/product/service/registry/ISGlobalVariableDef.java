package com.installshield.product.service.registry;

/**
 * A global persisted variable: a named value that the registry keeps for
 * every wizard of the machine (Persisted_Variables_Table).
 */
public class ISGlobalVariableDef extends PersistedVariableDef {

    /**
     * Empty, to be given a name and a value later.
     */
    public ISGlobalVariableDef() {
    }

    public ISGlobalVariableDef(String name, String value, String description, boolean secret) {
        super(name, value, description, secret);
    }
}
