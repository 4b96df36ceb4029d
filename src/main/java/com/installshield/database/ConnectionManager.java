package com.installshield.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps one open connection per database of the process; a database is
 * opened on first use and shut down (its files written) by shutdown.
 */
public class ConnectionManager {
    private static Hashtable connections = new Hashtable();

    /**
     * Returns the connection to a database, opening it as user SA when it is
     * not open.
     */
    public static synchronized Connection getConnection(ConnectionDef def) throws SQLException {
        // Definitions with equal URLs share one connection.
        Connection c = (Connection) connections.get(def);
        // A closed connection is replaced by a new one.
        if (c == null || c.isClosed()) {
            try {
                // Loading the driver class registers it with DriverManager.
                Class.forName("org.hsqldb.jdbc.JDBCDriver");
            } catch (ClassNotFoundException e) {
                throw new SQLException("HSQLDB driver not found");
            }
            c = DriverManager.getConnection(def.getURL(), "SA", "");
            connections.put(def, c);
        }
        return c;
    }

    /**
     * Shuts every open database down.
     */
    public static synchronized void shutdown() {
        Enumeration e = connections.keys();
        while (e.hasMoreElements())
            shutdown((ConnectionDef) e.nextElement());
    }

    /**
     * Shuts one database down; a failure is printed, since nothing more can
     * be done with the database.
     */
    public static synchronized void shutdown(ConnectionDef def) {
        // The entry is removed first, so a later getConnection opens the database again.
        Connection c = (Connection) connections.remove(def);
        try {
            if (c != null && !c.isClosed()) {
                // SHUTDOWN makes HSQLDB write its files and close the database.
                c.createStatement().execute("SHUTDOWN");
                c.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
