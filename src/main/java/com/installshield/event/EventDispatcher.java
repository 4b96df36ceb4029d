package com.installshield.event;

import com.installshield.database.runtime.ISEvent;
import com.installshield.wizard.service.WizardServices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the Java methods bound to the events of the dialog database. A bound
 * method is public and takes one argument that the event's context can be
 * passed as; an instance method runs on one handler object per class, kept
 * while the wizard runs so that the events of a dialog share their handler.
 * A snapshot saves the handler objects around a nested event dialog; popping
 * it brings them back.
 */
public class EventDispatcher {
    /**
     * One dispatcher per class loader, so its handler objects are shared by every event triggered
     * through it.
     */
    private static EventDispatcher dispatcher = new EventDispatcher();

    /**
     * Keyed by class name, not by Class, so two classes of one name from different loaders share
     * an entry.
     */
    private Hashtable handlers = new Hashtable();
    private Vector snapshots = new Vector();

    public static EventDispatcher getEventDispatcher() {
        return dispatcher;
    }

    /**
     * Returns the public method of the name that takes one argument the
     * context can be passed as.
     */
    private Method findMethod(Class c, String name, Class contextClass) throws NoSuchMethodException {
        Method[] methods = c.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] params = methods[i].getParameterTypes();
            // A parameter of the context's class or any supertype of it matches; the first match
            // in getMethods order wins, and that order is not defined.
            if (methods[i].getName().equals(name) && params.length == 1 && params[0].isAssignableFrom(contextClass))
                return methods[i];
        }
        throw new NoSuchMethodException(c.getName() + "." + name + "(" + contextClass.getName() + ")");
    }

    /**
     * Synchronized so that two threads never create two handlers of one class.
     */
    private synchronized Object getHandler(Class c) throws Exception {
        Object handler = handlers.get(c.getName());
        if (handler == null) {
            // Needs a public no-argument constructor; a failure here reaches triggerEvent and is
            // logged.
            handler = c.newInstance();
            handlers.put(c.getName(), handler);
        }
        return handler;
    }

    public synchronized int getSnapshotCount() {
        return snapshots.size();
    }

    /**
     * Calls one bound method, "method" on the event's handler class or
     * "package.Class.method".
     */
    private void invoke(ISEvent event, String boundMethod, ISContext context) throws Throwable {
        String className = event.getHandlerClassName();
        String methodName = boundMethod;
        // The last dot splits class from method: "a.b.C.m" gives class a.b.C and method m; a name
        // with no dot uses the handler class.
        int dot = boundMethod.lastIndexOf('.');
        if (dot != -1) {
            className = boundMethod.substring(0, dot);
            methodName = boundMethod.substring(dot + 1);
        }
        if (className == null)
            throw new ClassNotFoundException("no handler class for " + boundMethod + " of event " + event.getName());
        Class c = Class.forName(className);
        Method m = findMethod(c, methodName, context.getClass());
        // A static method gets no handler, so none is created for a class used only through static
        // methods.
        Object handler = Modifier.isStatic(m.getModifiers()) ? null : getHandler(c);
        try {
            m.invoke(handler, new Object[] {context});
        } catch (InvocationTargetException e) {
            // Unwrapped so the log shows the method's own exception, not the reflection wrapper.
            throw e.getTargetException();
        }
    }

    /**
     * Brings back the handler objects of the last snapshot.
     */
    public synchronized void popSnapshot() {
        if (snapshots.size() > 0) {
            // Replaces the map, so handlers created since the push are dropped; popping with no
            // snapshot does nothing.
            handlers = (Hashtable) snapshots.lastElement();
            snapshots.removeElementAt(snapshots.size() - 1);
        }
    }

    public synchronized void pushSnapshot() {
        // A shallow copy: the same handler objects, so state they change after the push remains
        // after the pop.
        snapshots.addElement(handlers.clone());
    }

    /**
     * Drops the handler objects and snapshots at the end of the wizard.
     */
    public synchronized void shutdown() {
        handlers = new Hashtable();
        snapshots.removeAllElements();
    }

    /**
     * Runs the methods bound to the event, in order, with the context; a
     * method that fails is logged as an error of the context's services and
     * the next one runs.
     */
    public void triggerEvent(ISEvent event, ISContext context) {
        String[] methods = event.getJavaMethods();
        for (int i = 0; i < methods.length; i++) {
            try {
                invoke(event, methods[i], context);
            } catch (Throwable t) {
                WizardServices services = context.getServices();
                // Without services the stack trace goes to standard error.
                if (services != null)
                    services.logEvent(this, "err", t);
                else
                    t.printStackTrace();
            }
        }
    }
}
