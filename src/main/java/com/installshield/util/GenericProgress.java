package com.installshield.util;

/**
 * The progress of a long task: the share done, in percent, and a text on
 * what it is doing.
 */
public class GenericProgress {

    /**
     * Stored as given, with no check against 0 to 100.
     */
    private int percentComplete = 0;
    /**
     * Empty, not null, until set.
     */
    private String statusDescription = "";

    public int getPercentComplete() {
        return percentComplete;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
}
