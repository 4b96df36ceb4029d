package com.installshield.wizard.service;

/**
 * Names a string resolver method class that the services instantiate (no-arg constructor) when
 * they are created, with the context it was defined for.
 */
public class StringResolverMethodDef {
    /**
     * A null class name is never treated as a duplicate by putStringResolverMethod.
     */
    private String className = null;
    /**
     * This is 0 until set, and it is copied with the class name when definitions are merged.
     */
    private int context = 0;

    public StringResolverMethodDef() {
    }

    public StringResolverMethodDef(String className, int context) {
        this.className = className;
        this.context = context;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }
}
