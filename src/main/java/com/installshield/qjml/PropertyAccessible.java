package com.installshield.qjml;

/**
 * Marks a bean that is persisted by its bean properties.
 */
public interface PropertyAccessible {
}
