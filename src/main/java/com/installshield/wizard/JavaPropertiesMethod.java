package com.installshield.wizard;

import com.installshield.util.StringResolverMethod;

/**
 * Resolves $J(name) to the Java system property of that name.
 */
public class JavaPropertiesMethod implements StringResolverMethod {

    public String evaluate(String[] args) {
        // Wrong argument count or an unset property gives null.
        return args.length == 1 ? System.getProperty(args[0]) : null;
    }

    public String getName() {
        return "J";
    }
}
