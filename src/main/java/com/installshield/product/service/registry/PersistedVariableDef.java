package com.installshield.product.service.registry;

import com.installshield.database.runtime.ISVariable;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * A variable the registry persists: a name, a value and a description. The
 * value of a secret variable is stored in its internal form, the Base64 text
 * of its UTF-8 bytes, which keeps it from being read at a glance (it is no
 * encryption).
 */
public abstract class PersistedVariableDef implements ISVariable {
    private String name = null;
    private String value = null;
    private String description = null;
    private boolean secret = false;

    protected PersistedVariableDef() {
    }

    protected PersistedVariableDef(String name, String value, String description, boolean secret) {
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
        // Only a secret value is encoded, and a null value stays null either way. Example: the
        // secret value "ab" is stored as "YWI=".
        return secret ? encode(value) : value;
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
        // For a secret, text that is not valid Base64 makes the decoder throw
        // IllegalArgumentException, which is not caught here.
        value = secret ? decode(internal) : internal;
    }

    private static String decode(String internal) {
        try {
            return internal == null ? null : new String(Base64.getDecoder().decode(internal), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new Error();
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new Error();
        }
    }
}
