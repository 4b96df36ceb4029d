package com.installshield.product.service.registry;

import com.installshield.exception.UnexpectedException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the tables of a registry database from the schema resource
 * "schema.sql" beside this class, and checks the schema version of an
 * existing one (the row of Database_Meta).
 */
public class VPDTableDef {
    /** The version of the schema that schema.sql creates. */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates the tables and records the schema version.
     */
    public static void create(VPDDef vpd) {
        InputStream in = VPDTableDef.class.getResourceAsStream("schema.sql");
        try {
            // The script must create Database_Meta, because the version row is inserted into it
            // next.
            vpd.runScript(in);
            in.close();
        } catch (IOException e) {
            throw new UnexpectedException(e);
        }
        // The version is written only after the whole script has run.
        vpd.update(SQL.SET_VERSION, vpd.pack(SCHEMA_VERSION));
    }

    /**
     * Refuses a database of another schema version.
     */
    public static void checkVersion(VPDDef vpd) {
        int version = vpd.queryInt(SQL.GET_VERSION, null);
        // Any other version, older or newer, is refused. This method never upgrades a database.
        if (version != SCHEMA_VERSION)
            throw new UnexpectedException(new IOException("registry schema version " + version + " is not " + SCHEMA_VERSION));
    }

    private static class SQL extends VPDTableConst {
        private static final String GET_VERSION = "SELECT Schema_Version FROM Database_Meta";
        private static final String SET_VERSION = "INSERT INTO Database_Meta (Schema_Version) VALUES (?)";
    }
}
