package com.installshield.util;

/**
 * Deletes files that could not be deleted while they were in use.
 */
public interface LockedFilesHandler {
    /**
     * Paths of the files to delete; the implementation decides when and how.
     */
    public void deleteLockedFiles(String[] paths);
}
