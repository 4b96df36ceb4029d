package com.installshield.database;

/**
 * Keeps the database connections of the process.
 */
public class ConnectionManager {

    /**
     * Closes every database connection.
     */
    public static void shutdown() {
    }
}
