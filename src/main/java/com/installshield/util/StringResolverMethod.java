package com.installshield.util;

/**
 * A macro of the string resolver: "$N(arg, ...)" is replaced by what the method named N gives
 * for the arguments. Arguments are split on top-level commas and trimmed; evaluate returns
 * null when the method cannot resolve them.
 */
public interface StringResolverMethod {
    public String getName();

    /**
     * From StringResolver, args is never null; "$N()" gives an empty array.
     */
    public String evaluate(String[] args);
}
