package com.installshield.util;

/**
 * Helpers for class names.
 */
public class ClassUtils {

    /**
     * Returns the path of a class's file in a jar or class directory, such
     * as "a/b/C.class".
     */
    public static String getClassFileName(Class c) {
        return getClassFileName(c.getName());
    }

    /**
     * "a.b.C" gives "a/b/C.class"; a nested class keeps its "$", as in "a/b/C$D.class".
     */
    public static String getClassFileName(String className) {
        return className.replace('.', '/') + ".class";
    }
}
