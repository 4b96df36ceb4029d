package com.installshield.product.service.registry;

import com.installshield.product.GenericSoftwareObject;

/**
 * An installed software object read back from the registry: a software object
 * with the registry id of its record and the engine version it was recorded
 * with.
 */
public class LoggedSoftwareObject extends GenericSoftwareObject {
    private int id;
    /**
     * Null until set.
     */
    private String engineVersion = null;

    /**
     * The id is fixed here; there is no setter.
     */
    public LoggedSoftwareObject(int id) {
        this.id = id;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    /**
     * The id of the object's record in the registry.
     */
    public int getId() {
        return id;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }
}
