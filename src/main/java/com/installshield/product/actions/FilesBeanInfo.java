package com.installshield.product.actions;

import com.installshield.qjml.QJML;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes the properties of Files, for design tools and for the product
 * definition's XML: those of its class, without the run-time ones.
 */
public class FilesBeanInfo extends SimpleBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        // parentComponent is left out because it is looked up from the product tree, not stored.
        return QJML.getPersistedProperties(Files.class, new String[] {"parentComponent"});
    }
}
