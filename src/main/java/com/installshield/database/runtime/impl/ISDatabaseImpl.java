package com.installshield.database.runtime.impl;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISEvent;
import com.installshield.database.runtime.ISVariable;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;

/**
 * The run-time dialog database over its design-time definition.
 */
public class ISDatabaseImpl implements ISDatabase {
    private ISDatabaseDef def;

    public ISDatabaseImpl(ISDatabaseDef def) {
        this.def = def;
    }

    /**
     * Opens the dialog database of a wizard's services.
     */
    public static ISDatabase getISDatabaseConnection(WizardServices services) throws IOException {
        return new ISDatabaseImpl(new ISDatabaseDef());
    }

    public ISDatabaseDef getDatabaseDef() {
        return def;
    }

    public ISEvent getEventByName(String name) {
        return null;
    }

    public ISEvent getEventByUUID(String uuid) {
        return null;
    }

    public ISVariable getVariable(String name) {
        return null;
    }
}
