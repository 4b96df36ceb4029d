package com.installshield.database;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the current row of a query result into an object.
 */
public interface ResultProcessor {
    /**
     * Called once per row while the cursor is on it; advancing the cursor here would skip rows in
     * SQLProcessor.query.
     */
    public Object process(ResultSet rs) throws SQLException;
}
