package com.installshield.database.runtime.impl;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISEventDef;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISEvent;
import com.installshield.database.runtime.ISVariable;
import com.installshield.exception.UnexpectedException;
import com.installshield.wizard.service.WizardServices;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The run-time dialog database over its design-time definition. A wizard's
 * dialog database is the resource "isdb" of its home (<home>/<resId>/isdb):
 * the HSQLDB script that SQLProcessor.writeScript writes at build time. At run
 * time it is copied into a temporary file database and opened there, so what
 * the wizard records (answers, the installation type) stays in that copy.
 */
public class ISDatabaseImpl implements ISDatabase {
    private ISDatabaseDef def;

    public ISDatabaseImpl(ISDatabaseDef def) {
        this.def = def;
    }

    /**
     * Opens the dialog database of a wizard's services; a home without one
     * gets an empty database, and one that cannot be opened is an
     * IOException.
     */
    public static ISDatabase getISDatabaseConnection(WizardServices services) throws IOException {
        URL url = null;
        try {
            // A home without the resource is not an error: url stays null and an empty database is
            // made.
            url = services.getResource("isdb");
        } catch (FileNotFoundException e) {
        }
        // A failure to open the stream propagates as an IOException before any database is made.
        InputStream in = url == null ? null : url.openStream();
        try {
            return new ISDatabaseImpl(new ISDatabaseDef(ConnectionDef.createTempDatabase(in)));
        } catch (UnexpectedException e) {
            // The cause is kept so the underlying error shows in the IOException.
            throw new IOException("cannot open the dialog database " + url, e.getCause());
        } finally {
            // Closed whether or not the database was made; the copy is complete once
            // createTempDatabase returns.
            if (in != null)
                in.close();
        }
    }

    public ISDatabaseDef getDatabaseDef() {
        return def;
    }

    public ISEvent getEventByName(String name) {
        ISEventDef event = def.getEventByName(name);
        // Each call wraps the event anew, so two lookups give two ISEventImpl objects for one
        // event.
        return event == null ? null : new ISEventImpl(event);
    }

    public ISEvent getEventByUUID(String uuid) {
        ISEventDef event = def.getEventByUUID(uuid);
        return event == null ? null : new ISEventImpl(event);
    }

    public ISVariable getVariable(String name) {
        return def.getVariable(name);
    }

    public void setVariableValue(String name, String value) {
        def.setVariableValue(name, value);
    }
}
