package com.installshield.database.runtime;

/**
 * An event defined in the dialog database, such as a wizard's onBegin event
 * or a dialog's consoleInteraction event; the event dispatcher runs the Java
 * methods bound to it.
 */
public interface ISEvent {

    /**
     * Returns the class whose methods handle the event when a bound method is
     * named without its class, or null.
     */
    public String getHandlerClassName();

    /**
     * Returns the Java methods bound to the event in the order they run, each
     * "method" or "package.Class.method".
     */
    public String[] getJavaMethods();

    /**
     * For a dialog event this is its event type; for a wizard event, its Event row's name.
     */
    public String getName();
}
