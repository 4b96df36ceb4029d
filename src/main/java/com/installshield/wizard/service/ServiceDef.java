package com.installshield.wizard.service;

/**
 * One service of a services definition: its name, the class name of its client interface and
 * the class name of its implementor.
 */
public class ServiceDef {
    /**
     * All three fields are null until set. getServiceDef never finds a definition whose name is
     * null.
     */
    private String name = null;
    /**
     * A null or empty value here makes the factory use the plain Service interface.
     */
    private String serviceInterface = null;
    /**
     * This must name a class that newInstance can create, which means it needs an accessible
     * no-arg constructor.
     */
    private String implementor = null;

    public ServiceDef() {
    }

    public ServiceDef(String name, String serviceInterface, String implementor) {
        this.name = name;
        this.serviceInterface = serviceInterface;
        this.implementor = implementor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public String getImplementor() {
        return implementor;
    }

    public void setImplementor(String implementor) {
        this.implementor = implementor;
    }
}
