package com.installshield.database.runtime;

/**
 * A variable of the installation, such as the answer to a question.
 */
public interface ISVariable {
    /**
     * ISVariableDef answers each of these from the Variable row of its name.
     */
    public String getDescription();

    public String getName();

    public String getValue();

    public boolean isSecret();
}
