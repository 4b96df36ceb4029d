package com.installshield.product;

/**
 * A requirement of a software object: the key of the object required, with
 * the name to show for it.
 */
public class SoftwareObjectReference extends ProductBean {
    private SoftwareObjectKey key = new SoftwareObjectKey();
    private int resolutionPreference = 0;

    public SoftwareObjectReference() {
    }

    /**
     * Takes the key and display name of the given object, which must not be null.
     */
    public SoftwareObjectReference(SoftwareObject so) {
        key = so.getKey();
        setDisplayName(so.getDisplayName());
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        // Null is stored as given, unlike SoftwareObjectKey.setVersion, which replaces it.
        this.key = key;
    }

    /**
     * How the requirement prefers to be resolved; stored with it in the
     * registry.
     */
    public int getResolutionPreference() {
        return resolutionPreference;
    }

    public void setResolutionPreference(int resolutionPreference) {
        this.resolutionPreference = resolutionPreference;
    }
}
