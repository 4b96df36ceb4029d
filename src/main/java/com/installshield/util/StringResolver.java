package com.installshield.util;

import java.util.Vector;

/**
 * Replaces the macros "$NAME(arg, ...)" in a string with the values of the registered string
 * resolver methods of that name. Arguments are split on commas outside nested parentheses,
 * trimmed and resolved themselves first, so macros nest: "$L(b, k, $J(user.name))". When
 * several methods have the same name, the one added last is asked first, then the others.
 * A value that holds macros, such as a variable's "$J(user.home)/app", is resolved in turn.
 * A macro that no method resolves stays as written.
 */
public class StringResolver {
    private Vector methods = new Vector();

    public void addMethod(StringResolverMethod method) {
        methods.addElement(method);
    }

    public void removeMethod(StringResolverMethod method) {
        methods.removeElement(method);
    }

    public void clearResolvers() {
        methods.removeAllElements();
    }

    /**
     * Returns the string with its macros resolved; unresolvable macros stay as written.
     */
    public String resolve(String source) {
        return resolve(source, null);
    }

    /**
     * Like resolve, but fails when a macro cannot be resolved.
     *
     * @exception StringResolverException naming the macros that could not be resolved.
     */
    public String resolveWithValidation(String source) throws StringResolverException {
        Vector unresolved = new Vector();
        String result = resolve(source, unresolved);
        if (unresolved.size() > 0) {
            StringBuffer msg = new StringBuffer("cannot resolve");
            for (int i = 0; i < unresolved.size(); i++) {
                msg.append(i == 0 ? " " : ", ").append(unresolved.elementAt(i));
            }
            throw new StringResolverException(msg.toString());
        }
        return result;
    }

    private String resolve(String source, Vector unresolved) {
        // A string without '$' cannot hold a macro and is returned as is; null stays null.
        if (source == null || source.indexOf('$') < 0) {
            return source;
        }
        StringBuffer out = new StringBuffer();
        int len = source.length();
        int i = 0;
        while (i < len) {
            char c = source.charAt(i);
            if (c == '$') {
                int nameEnd = i + 1;
                // A name is letters, digits and '_', so "$user.home" or "$ (" is copied as plain
                // text.
                while (nameEnd < len && (Character.isLetterOrDigit(source.charAt(nameEnd)) || source.charAt(nameEnd) == '_')) {
                    nameEnd++;
                }
                // A macro needs a non-empty name followed at once by '(' with a matching ')';
                // otherwise the '$' is copied and scanning goes on at the next character.
                int close = nameEnd > i + 1 && nameEnd < len && source.charAt(nameEnd) == '(' ? findClose(source, nameEnd) : -1;
                if (close >= 0) {
                    String token = source.substring(i, close + 1);
                    String[] args = splitArguments(source.substring(nameEnd + 1, close));
                    for (int a = 0; a < args.length; a++) {
                        // Arguments are resolved before the method sees them, so "$L(b, $J(x))"
                        // passes the value of $J(x).
                        args[a] = resolve(args[a], unresolved);
                    }
                    String value = evaluate(source.substring(i + 1, nameEnd), args);
                    if (value != null) {
                        // The value is resolved again, so a value holding "$J(user.home)/app"
                        // expands fully.
                        out.append(resolve(value, unresolved));
                    } else {
                        // The original text is kept, arguments and all, even when some of its
                        // arguments did resolve.
                        out.append(token);
                        if (unresolved != null) {
                            unresolved.addElement(token);
                        }
                    }
                    i = close + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private String evaluate(String name, String[] args) {
        // The loop walks a copy, so methods added or removed during an evaluation do not affect
        // it.
        Object[] current = methods.toArray();
        for (int i = current.length - 1; i >= 0; i--) {
            StringResolverMethod method = (StringResolverMethod) current[i];
            if (name.equals(method.getName())) {
                String value = method.evaluate(args);
                // Null passes the macro on to the next method with the same name, from the newest
                // to the oldest.
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the parenthesis closing the one at open, or -1.
     */
    private static int findClose(String s, int open) {
        int depth = 0;
        // Counting starts at the opening '(' itself, so depth reaches 0 only at its partner;
        // quotes have no special meaning.
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String[] splitArguments(String s) {
        Vector args = new Vector();
        // "$N()" and "$N( )" give no arguments, while "$N(,)" gives two empty strings.
        if (s.trim().length() > 0) {
            int depth = 0;
            int start = 0;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    // Depth keeps the commas of nested macros inside one argument: "a, $J(b,c)"
                    // gives two.
                    depth--;
                } else if (c == ',' && depth == 0) {
                    args.addElement(s.substring(start, i).trim());
                    start = i + 1;
                }
            }
            args.addElement(s.substring(start).trim());
        }
        String[] result = new String[args.size()];
        args.copyInto(result);
        return result;
    }
}
