package com.installshield.event;

import com.installshield.database.runtime.ISEvent;

/**
 * Runs the handlers bound to the events of the dialog database.
 */
public class EventDispatcher {
    private static EventDispatcher dispatcher = new EventDispatcher();

    public static EventDispatcher getEventDispatcher() {
        return dispatcher;
    }

    public void shutdown() {
    }

    public void triggerEvent(ISEvent event, ISContext context) {
    }
}
