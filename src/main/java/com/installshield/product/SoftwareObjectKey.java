package com.installshield.product;

import com.installshield.util.OperationRejectedException;

/**
 * Identifies a software object: its UID and version, plus the instance number
 * that tells apart several installations of the same version. Two keys are
 * equal when UID and version are; equalsWithInstance also compares the
 * instance.
 */
public class SoftwareObjectKey {
    private String uid = null;
    private SoftwareVersion version = new SoftwareVersion();
    private int instance = 0;

    public SoftwareObjectKey() {
    }

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public SoftwareVersion getVersion() {
        return version;
    }

    public void setVersion(SoftwareVersion version) {
        // A null version becomes an empty one, so equals, hashCode and compareTo never meet a null
        // version.
        this.version = version != null ? version : new SoftwareVersion();
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    public boolean equals(Object o) {
        if (!(o instanceof SoftwareObjectKey))
            return false;
        SoftwareObjectKey k = (SoftwareObjectKey)o;
        // The instance is left out, so keys of different installations of one version are equal.
        return (uid == null ? k.uid == null : uid.equals(k.uid)) && version.equals(k.version);
    }

    public boolean equalsWithInstance(SoftwareObjectKey key) {
        return equals(key) && instance == key.instance;
    }

    public int hashCode() {
        // Uses only UID and version, as equals does; versions that compare equal, such as "1" and
        // "1.0", hash alike.
        return (uid == null ? 0 : uid.hashCode()) * 31 + version.hashCode();
    }

    /**
     * Orders two keys of the same UID by version.
     *
     * @exception OperationRejectedException if the UIDs differ
     */
    public int compareTo(SoftwareObjectKey key) throws OperationRejectedException {
        // Two null UIDs count as the same UID.
        if (uid == null ? key.uid != null : !uid.equals(key.uid))
            throw new OperationRejectedException();
        return version.compareTo(key.version);
    }

    public String toString() {
        // An unset UID prints as "null", e.g. "null 1.2 (0)".
        return uid + " " + version + " (" + instance + ")";
    }
}
