/*
 * Holds a logged file's record as plain mutable fields with no checks. Getters return exactly what
 * the setters stored, including null. setParents keeps the array it is given, and getParents
 * returns that same array.
 */
package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObjectKey;

/**
 * A file that installs wrote, as the registry records it: its path, size,
 * permissions, owner, group and digest, and the keys of the software objects
 * that own it.
 */
public class LoggedFile {
    private String fileName = null;
    /**
     * Size in bytes. It stays 0 until set, the same value ISLoggedFileDef.getfileSize gives when
     * the size is unknown.
     */
    private long size = 0;
    private int permissions = 0;
    private String owner = null;
    private String group = null;
    private String digest = null;
    /**
     * Starts as an empty array, so callers can loop over it before setParents is called.
     * setParents(null) replaces it with null.
     */
    private SoftwareObjectKey[] parents = new SoftwareObjectKey[0];

    public LoggedFile() {
    }

    public String getDigest() {
        return digest;
    }

    public String getFileName() {
        return fileName;
    }

    public String getGroup() {
        return group;
    }

    public String getOwner() {
        return owner;
    }

    public SoftwareObjectKey[] getParents() {
        return parents;
    }

    public int getPermissions() {
        return permissions;
    }

    public long getSize() {
        return size;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setParents(SoftwareObjectKey[] parents) {
        this.parents = parents;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
