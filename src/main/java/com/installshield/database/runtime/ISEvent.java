package com.installshield.database.runtime;

/**
 * An event defined in the dialog database, such as a wizard's onBegin event;
 * the event dispatcher runs the handlers bound to it.
 */
public interface ISEvent {
}
