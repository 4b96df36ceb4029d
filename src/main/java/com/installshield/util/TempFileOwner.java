package com.installshield.util;

/**
 * An object holding temporary files open, closed before they are deleted.
 */
public interface TempFileOwner {
    /**
     * Must release the files' handles; the caller deletes the files after this returns.
     */
    public void closeTempFile();
}
