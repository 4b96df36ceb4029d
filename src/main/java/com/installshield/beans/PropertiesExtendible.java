package com.installshield.beans;

import java.util.Dictionary;

/**
 * A bean that carries further objects beside its own properties.
 */
public interface PropertiesExtendible {

    /**
     * The dictionary that holds the bean's further objects.
     */
    public Dictionary getExtendedProperties();
}
