package com.installshield.event;

/**
 * Build support that records the wizard's events and the Java methods bound
 * to them in the dialog database being built.
 */
public interface EventBuilderSupport {

    /**
     * Adds an event, found at run time by its name or UUID.
     */
    public void addEvent(String eventName, String eventUUID);

    /**
     * Binds a Java method, "package.Class.method", to an event at the given
     * order.
     */
    public void addEventJavaAction(String eventName, String methodName, int order);
}
