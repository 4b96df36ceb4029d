package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObjectKey;

/**
 * A folder that installs created, as the registry records it: its path,
 * permissions, owner and group, and the keys of the software objects that own
 * it.
 */
public class LoggedFolder {
    private String folder = null;
    /**
     * Zero until set.
     */
    private int permissions = 0;
    private String owner = null;
    private String group = null;
    /**
     * Starts as an empty array, so it is not null unless set so.
     */
    private SoftwareObjectKey[] parents = new SoftwareObjectKey[0];

    public LoggedFolder() {
    }

    public String getFolder() {
        return folder;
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

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setParents(SoftwareObjectKey[] parents) {
        // The array itself is kept; changes made to it later show through getParents.
        this.parents = parents;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }
}
