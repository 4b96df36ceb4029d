package com.installshield.database.runtime.impl;

import com.installshield.database.designtime.ISActionSequenceDef;
import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISDialogEventDef;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISEvent;

/**
 * A dialog event at run time; methods named without a class belong to the
 * dialog's event class for the event's UI mode ("swing", "console" or
 * "silent").
 */
public class ISDialogEventImpl implements ISEvent {
    private ISDialogEventDef def;

    /**
     * The event of the dialog database db.
     */
    public ISDialogEventImpl(ISDatabase db, ISDialogEventDef def) {
        this.def = def;
    }

    public String getHandlerClassName() {
        ISContainerDef dialog = def.getContainer();
        // Any other UI mode, "swing" or null included, uses the dialog's event class.
        if ("console".equals(def.getUIMode()))
            return dialog.getConsoleClassName();
        else if ("silent".equals(def.getUIMode()))
            return dialog.getSilentClassName();
        return dialog.getEventClassName();
    }

    public String[] getJavaMethods() {
        ISActionSequenceDef seq = def.getActionSequence();
        // No sequence gives an empty array, so the dispatcher runs nothing.
        return seq == null ? new String[0] : seq.getJavaMethods();
    }

    public String getName() {
        return def.getEventType();
    }
}
