package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;

/**
 * A change an install made to the Windows registry, as the registry of
 * installed software records it with the software object that made it: the
 * operation, the hive, the key path, and the value before and after.
 */
public class LoggedWin32Registry {
    /**
     * Every field starts at zero or null until its setter runs, and no setter checks the value it
     * is given.
     */
    private SoftwareObject parents = null;
    private int operation = 0;
    private int hive = 0;
    private String keyPath = null;
    /**
     * Both the old and the new value may be null, and nothing here compares them or requires them
     * to differ.
     */
    private String oldValue = null;
    private String value = null;

    public LoggedWin32Registry() {
    }

    public int getHive() {
        return hive;
    }

    public String getKeyPath() {
        return keyPath;
    }

    public String getOldValue() {
        return oldValue;
    }

    public int getOperation() {
        return operation;
    }

    /**
     * The software object that made the change.
     */
    public SoftwareObject getParents() {
        return parents;
    }

    public String getValue() {
        return value;
    }

    public void setHive(int hive) {
        this.hive = hive;
    }

    public void setKeyPath(String keyPath) {
        this.keyPath = keyPath;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setParents(SoftwareObject parents) {
        this.parents = parents;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
