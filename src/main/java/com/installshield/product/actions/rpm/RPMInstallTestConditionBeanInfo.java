/*
 * Describes RPMInstallTestCondition to bean introspection: a bean descriptor with a category and a
 * detail text, and four property descriptors, of which index and upgradeBehavior are hidden. Each
 * is built on the first call, kept in a field and returned as that same object later.
 */
package com.installshield.product.actions.rpm;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Information for the bean
 *
 * @see com.installshield.product.actions.rpm.RPMInstallTestCondition
 */
public class RPMInstallTestConditionBeanInfo extends SimpleBeanInfo {
    private java.beans.PropertyDescriptor[] pds = null;
    private java.beans.BeanDescriptor bd = null;
   

    public java.beans.BeanDescriptor getBeanDescriptor() {
    	if( bd == null ) {
			bd = new java.beans.BeanDescriptor( RPMInstallTestCondition.class);
        }
    	// Runs on every call, even when the descriptor is cached; the setValue calls just replace
    	// the same two entries.
    	bd.setValue("categories", "'/System'");
    	bd.setValue("details", "Performs a check against RPM using the --test option." );
		return bd;
    }


    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		if( pds == null ) {

		    
			try {
		

				pds = new java.beans.PropertyDescriptor[4];

				pds[0] = new java.beans.PropertyDescriptor( "sequence",  RPMInstallTestCondition.class);
				pds[1] = new java.beans.PropertyDescriptor( "failInstallOnAlreadyInstalled",  RPMInstallTestCondition.class);
				pds[2] = new java.beans.PropertyDescriptor( "index",  RPMInstallTestCondition.class);
				// Hidden, like upgradeBehavior below; the field docs of RPMInstallTestCondition
				// say both are handed on from the product's RPMOrFiles.
				pds[2].setHidden( true );
				pds[3] = new PropertyDescriptor( "upgradeBehavior",  RPMInstallTestCondition.class);
				pds[3].setHidden( true );
            }
			catch( IntrospectionException e) {
				throw new Error( e.getMessage());
			}
	    }
		return pds;
	}


}
