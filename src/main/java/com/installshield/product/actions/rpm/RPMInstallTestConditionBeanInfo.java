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
			// The descriptor is created once, but the two values below are set again on every
			// call.
			bd = new java.beans.BeanDescriptor( rpmInstallTestConditionClass != null ? rpmInstallTestConditionClass : (rpmInstallTestConditionClass = classForName("com.installshield.product.actions.rpm.RPMInstallTestCondition")));
        }
    	bd.setValue("categories", "'/System'");
    	bd.setValue("details", "Performs a check against RPM using the --test option." );
		return bd;
    }


    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		if( pds == null ) {

		    
			try {
		

				// The array is built once and cached; later calls return the same array.
				pds = new java.beans.PropertyDescriptor[4];

				pds[0] = new java.beans.PropertyDescriptor( "sequence",  (rpmInstallTestConditionClass != null) ? rpmInstallTestConditionClass : (rpmInstallTestConditionClass = classForName("com.installshield.product.actions.rpm.RPMInstallTestCondition")));
				pds[1] = new java.beans.PropertyDescriptor( "failInstallOnAlreadyInstalled",  (rpmInstallTestConditionClass != null) ? rpmInstallTestConditionClass : (rpmInstallTestConditionClass = classForName("com.installshield.product.actions.rpm.RPMInstallTestCondition")));
				pds[2] = new java.beans.PropertyDescriptor( "index",  (rpmInstallTestConditionClass != null) ? rpmInstallTestConditionClass : (rpmInstallTestConditionClass = classForName("com.installshield.product.actions.rpm.RPMInstallTestCondition")));
				// index and upgradeBehavior are hidden, so only sequence and
				// failInstallOnAlreadyInstalled are shown as editable.
				pds[2].setHidden( true );
				pds[3] = new PropertyDescriptor( "upgradeBehavior",  ((rpmInstallTestConditionClass != null) ? rpmInstallTestConditionClass : (rpmInstallTestConditionClass = classForName("com.installshield.product.actions.rpm.RPMInstallTestCondition"))));
				pds[3].setHidden( true );
            }
			catch( IntrospectionException e) {
				// Introspection failures become an unchecked Error; pds stays partly filled, so a
				// later call returns it without retrying.
				throw new Error( e.getMessage());
			}
	    }
		return pds;
	}
  

    static Class rpmInstallTestConditionClass;
    static Class classForName( String name ) {
        try {
            return Class.forName( name );
        }
        catch( ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError, keeping only the message text.
            throw new NoClassDefFoundError( e.getMessage());
        }
    }


}
