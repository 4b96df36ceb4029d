package com.installshield.archive;

/**
 * Thrown by a resource writer factory asked for a writer of a resource type
 * it cannot write.
 */
public class UnknownResourceTypeException extends Exception {

    public UnknownResourceTypeException(String name) {
        // For example, name "x" gives "unknown resource type: x".
        super("unknown resource type: " + name);
    }
}
