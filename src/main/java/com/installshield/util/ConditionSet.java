package com.installshield.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of named conditions combined with "AND" (all must be met) or "OR"
 * (one must be met); an empty set is met. The results of the immutable
 * conditions can be evaluated once and then reused.
 */
public class ConditionSet {
    private static final Condition[] NONE = new Condition[0];

    /**
     * Holds the evaluation order and the order getConditions returns; conditions maps each name to
     * its condition.
     */
    private Vector names = new Vector();
    private Hashtable conditions = new Hashtable();
    /**
     * Results from evaluateImmutableConditions, by name; dropped whenever a name's condition is
     * replaced or removed, so a result never outlives its condition.
     */
    private Hashtable immutableResults = new Hashtable();
    private String operator = "AND";

    public Enumeration names() {
        return ((Vector)names.clone()).elements();
    }

    public Object get(String name) {
        return conditions.get(name);
    }

    /**
     * Adds a condition, replacing the one of the same name.
     */
    public void put(String name, Condition condition) {
        if (!names.contains(name))
            names.addElement(name);
        conditions.put(name, condition);
        // The new condition may answer differently, so the result kept for the name is dropped.
        immutableResults.remove(name);
        // The name is stored on the condition too, because setConditions takes the keys from it.
        condition.setName(name);
    }

    public void remove(String name) {
        names.removeElement(name);
        conditions.remove(name);
        immutableResults.remove(name);
    }

    /**
     * The conditions in the order they were added; with setConditions the
     * persisted form of the set, each condition keyed by its name.
     */
    public Condition[] getConditions() {
        if (names.isEmpty())
            return NONE;
        Condition[] result = new Condition[names.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (Condition)conditions.get(names.elementAt(i));
        return result;
    }

    public void setConditions(Condition[] list) {
        names.removeAllElements();
        conditions.clear();
        immutableResults.clear();
        // Of two conditions with the same name, the later replaces the earlier but keeps the
        // earlier's position.
        for (int i = 0; i < list.length; i++)
            put(list[i].getName(), list[i]);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Any operator other than "OR", in any case, means AND.
     */
    private boolean isOr() {
        return "OR".equalsIgnoreCase(operator);
    }

    /**
     * Evaluates the immutable conditions and keeps their results.
     */
    public void evaluateImmutableConditions() {
        for (int i = 0; i < names.size(); i++) {
            Condition c = (Condition)conditions.get(names.elementAt(i));
            // Mutable conditions get no kept result and are asked again on every evaluation.
            if (c.isImmutable())
                immutableResults.put(names.elementAt(i), Boolean.valueOf(c.isMet()));
        }
    }

    private boolean evaluate(String name) {
        Boolean kept = (Boolean)immutableResults.get(name);
        if (kept != null)
            return kept.booleanValue();
        return ((Condition)conditions.get(name)).isMet();
    }

    public boolean isMet() {
        if (names.isEmpty())
            return true;
        boolean or = isOr();
        for (int i = 0; i < names.size(); i++) {
            boolean met = evaluate((String)names.elementAt(i));
            // Stops at the first deciding result, so later conditions are not evaluated: with OR
            // the first met one, with AND the first unmet one.
            if (or && met)
                return true;
            if (!or && !met)
                return false;
        }
        // No early exit means AND found all met, or OR found none met.
        return !or;
    }

    /**
     * Tells whether the immutable conditions leave the set able to be met:
     * with "AND" all of them must be met, with "OR" one of them must be, or
     * there must be a mutable condition left to decide.
     */
    public boolean isImmutableMet() {
        boolean or = isOr();
        boolean anyMutable = false;
        boolean anyImmutable = false;
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.elementAt(i);
            if (!((Condition)conditions.get(name)).isImmutable()) {
                anyMutable = true;
                continue;
            }
            anyImmutable = true;
            boolean met = evaluate(name);
            if (or && met)
                return true;
            if (!or && !met)
                return false;
        }
        // Reached with AND when no immutable condition failed; with OR when none was met, so the
        // set can still be met only if a mutable condition remains or there were no immutable
        // ones.
        return !or || anyMutable || !anyImmutable;
    }
}
