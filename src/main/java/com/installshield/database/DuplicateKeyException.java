package com.installshield.database;

/**
 * Thrown when a name that must be unique is already in use.
 */
public class DuplicateKeyException extends Exception {

    /**
     * The message reads "duplicate key: " followed by the key.
     */
    public DuplicateKeyException(String key) {
        super("duplicate key: " + key);
    }
}
