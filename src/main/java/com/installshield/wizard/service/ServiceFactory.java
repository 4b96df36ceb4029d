package com.installshield.wizard.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Creates the services a services definition names. The implementor class is instantiated and
 * given the services it works for; callers get an object of the client interface: the
 * implementor itself when it implements that interface, else a proxy that forwards each call to
 * the implementor's public method of the same name and parameter types.
 */
public class ServiceFactory {

    /**
     * Creates the named service.
     *
     * @exception ServiceException 301 if the service is not defined or cannot be created.
     */
    public static Service createService(String name, ServicesDefinition def, WizardServices services)
        throws ServiceException {

        ServiceDef serviceDef = def.getServiceDef(name);
        if (serviceDef == null) {
            throw new ServiceException(301, "Service not defined: " + name);
        }
        Object implementor;
        Class clientInterface;
        try {
            // Any failure here, such as a class that is not found or cannot be instantiated, is
            // reported as error 301.
            implementor = Class.forName(serviceDef.getImplementor()).newInstance();
            String interfaceName = serviceDef.getServiceInterface();
            if (interfaceName == null || interfaceName.length() == 0) {
                // With no interface named, the client can call only getName.
                clientInterface = Service.class;
            } else {
                clientInterface = Class.forName(interfaceName);
            }
        } catch (Exception e) {
            throw new ServiceException(301, "Could not create service " + name + ": " + e);
        }
        // The services are handed over after the constructor has run but before the object reaches
        // any caller.
        if (implementor instanceof ServiceImplementor) {
            ((ServiceImplementor) implementor).setServices(services);
        }
        // An implementor that has the client interface is returned unwrapped, so its own getName
        // is used instead of the name from the definition.
        if (clientInterface.isInstance(implementor)) {
            return (Service) implementor;
        }
        // Methods are matched only when called. A method the implementor lacks fails at call time
        // with error 305, not here.
        return (Service) Proxy.newProxyInstance(clientInterface.getClassLoader(),
            new Class[] { clientInterface }, new Forwarder(name, implementor));
    }

    /**
     * Lets the implementor behind a service clean up.
     */
    public static void shutdownService(Service service) throws ServiceException {
        Object implementor = service;
        // Only proxies made by this factory are unwrapped; any other proxy is checked as it is.
        if (Proxy.isProxyClass(service.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(service);
            if (handler instanceof Forwarder) {
                implementor = ((Forwarder) handler).implementor;
            }
        }
        // An object that is not a ServiceImplementor has nothing to clean up and is skipped.
        if (implementor instanceof ServiceImplementor) {
            ((ServiceImplementor) implementor).cleanup();
        }
    }

    /**
     * Forwards the client interface's calls to the implementor.
     */
    static class Forwarder implements InvocationHandler {
        String name;
        Object implementor;

        Forwarder(String name, Object implementor) {
            this.name = name;
            this.implementor = implementor;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            int argCount = args == null ? 0 : args.length;
            // The proxy answers this call itself, so the service keeps the name it was created
            // under.
            if (methodName.equals("getName") && argCount == 0) {
                return name;
            }
            if (method.getDeclaringClass() == Object.class) {
                if (methodName.equals("equals")) {
                    // Equality is by identity: a proxy equals only itself, whatever the
                    // implementor's equals does.
                    return Boolean.valueOf(proxy == args[0]);
                } else if (methodName.equals("hashCode")) {
                    return new Integer(System.identityHashCode(proxy));
                } else {
                    return name + " (" + implementor.getClass().getName() + ")";
                }
            }
            Method target;
            try {
                // getMethod finds public methods only, inherited ones included, and the parameter
                // types must match exactly.
                target = implementor.getClass().getMethod(methodName, method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                throw new ServiceException(305, implementor.getClass().getName() + " does not implement " + method);
            }
            try {
                return target.invoke(implementor, args);
            } catch (InvocationTargetException e) {
                // The target exception is unwrapped so callers see the implementor's own
                // exception. A checked exception the interface does not declare reaches the caller
                // as UndeclaredThrowableException.
                throw e.getTargetException();
            }
        }
    }
}
