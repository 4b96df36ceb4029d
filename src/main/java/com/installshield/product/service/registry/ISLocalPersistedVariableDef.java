package com.installshield.product.service.registry;

import com.installshield.database.runtime.ISVariable;

/**
 * A local persisted variable: a named value that the registry keeps with one
 * installed software object (Local_Persisted_Variables_Table) and forgets
 * with it. A secret value is stored in the internal form of
 * ISGlobalVariableDef.
 */
public class ISLocalPersistedVariableDef implements ISVariable {
    private String name = null;
    private String value = null;
    private String description = null;
    private boolean secret = false;

    public ISLocalPersistedVariableDef() {
    }

    public ISLocalPersistedVariableDef(String name, String value, String description, boolean secret) {
        this.name = name;
        this.value = value;
        this.description = description;
        this.secret = secret;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value as the registry stores it.
     */
    public String getValueInternal() {
        return secret ? ISGlobalVariableDef.encode(value) : value;
    }

    public boolean isSecret() {
        return secret;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets the value from the form the registry stores; set the secret flag
     * first.
     */
    public void setValueInternal(String internal) {
        value = secret ? ISGlobalVariableDef.decode(internal) : internal;
    }
}
