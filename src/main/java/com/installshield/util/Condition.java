package com.installshield.util;

/**
 * A named test kept in a ConditionSet. An immutable condition gives the same
 * answer for the whole run, so its result can be evaluated once.
 */
public abstract class Condition {
    private String name = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Mutable by default; a subclass returns true only if isMet cannot change during the run.
     */
    public boolean isImmutable() {
        return false;
    }

    public abstract boolean isMet();
}
