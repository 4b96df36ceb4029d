/*
 * Adapts a design-time ISEventDef to the ISEvent view that EventDispatcher runs, delegating each
 * lookup to it.
 */
package com.installshield.database.runtime.impl;

import com.installshield.database.designtime.ISActionSequenceDef;
import com.installshield.database.designtime.ISEventDef;
import com.installshield.database.runtime.ISEvent;

/**
 * A wizard event at run time; its methods are named with their classes.
 */
public class ISEventImpl implements ISEvent {
    private ISEventDef def;

    public ISEventImpl(ISEventDef def) {
        this.def = def;
    }

    /**
     * With no handler class, EventDispatcher.invoke throws ClassNotFoundException for any bound
     * method written without a dot.
     */
    public String getHandlerClassName() {
        return null;
    }

    /**
     * An event with no action sequence yields an empty array, so triggerEvent runs nothing.
     */
    public String[] getJavaMethods() {
        ISActionSequenceDef seq = def.getActionSequence();
        return seq == null ? new String[0] : seq.getJavaMethods();
    }

    public String getName() {
        return def.getName();
    }
}
