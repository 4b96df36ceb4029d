package com.installshield.database;

/**
 * Thrown when a name is not a legal key name.
 */
public class IllegalKeyNameException extends Exception {

    /**
     * The message carries the refused name as given; a null name reads "null".
     */
    public IllegalKeyNameException(String key) {
        super("illegal key name: " + key);
    }
}
