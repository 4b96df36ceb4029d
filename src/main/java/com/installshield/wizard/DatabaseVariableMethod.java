package com.installshield.wizard;

import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISVariable;
import com.installshield.util.StringResolverMethod;

/**
 * Resolves $V(name) to the value of a variable of the dialog database, such
 * as the answer to a question.
 */
public class DatabaseVariableMethod implements StringResolverMethod {
    private ISDatabase database;

    public DatabaseVariableMethod(ISDatabase database) {
        this.database = database;
    }

    public String evaluate(String[] args) {
        // Any argument count but one, or an unknown variable, gives null.
        if (args.length != 1)
            return null;
        // e.g. $V(name) looks up the variable "name".
        ISVariable variable = database.getVariable(args[0]);
        return variable != null ? variable.getValue() : null;
    }

    public String getName() {
        return "V";
    }
}
