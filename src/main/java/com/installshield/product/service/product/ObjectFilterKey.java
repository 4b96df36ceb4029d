/*
 * Serves as a hash key for installed objects. Two keys are equal when their UIDs match and
 * CoreFileUtils.comparePaths matches their locations. The hash combines the UID hash with the hash
 * of the canonized path.
 */
package com.installshield.product.service.product;

import com.installshield.boot.CoreFileUtils;

/**
 * Tells installed objects apart by UID and install location; locations are
 * compared as CoreFileUtils.comparePaths does.
 */
public class ObjectFilterKey {
    private String uid;
    private String location;

    public ObjectFilterKey(String uid, String location) {
        this.uid = uid;
        this.location = location;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ObjectFilterKey))
            return false;
        ObjectFilterKey k = (ObjectFilterKey)o;
        // uid must not be null here, or the call to equals throws NullPointerException.
        return uid.equals(k.uid) && CoreFileUtils.comparePaths(location, k.location);
    }

    public int hashCode() {
        String path = CoreFileUtils.canonizePath(location);
        // The path is lower-cased only where the file system ignores case, so there two spellings
        // differing only in case hash alike.
        if (!CoreFileUtils.isFileSystemCaseSensitive())
            path = path.toLowerCase();
        return uid.hashCode() * 31 + path.hashCode();
    }
}
