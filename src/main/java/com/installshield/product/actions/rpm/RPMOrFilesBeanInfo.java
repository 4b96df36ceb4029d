/*
 * Lists the eight properties of RPMOrFiles for bean introspection, built on the first call and
 * returned as that same array afterwards; only index is hidden.
 */
package com.installshield.product.actions.rpm;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Information for the bean
 *
 * @see com.installshield.product.actions.rpm.RPMOrFiles
 */
public class RPMOrFilesBeanInfo extends SimpleBeanInfo {
    private java.beans.PropertyDescriptor[] pds = null;
   
    public RPMOrFilesBeanInfo() {
    }

    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
		if( pds == null ) {
			try {
		

				pds = new java.beans.PropertyDescriptor[8];

				// The constructor capitalizes just the first letter, so "rPMPackageFile" leads to
				// accessors named with RPMPackageFile, such as setRPMPackageFile.
				pds[0] = new java.beans.PropertyDescriptor( "rPMPackageFile",  RPMOrFiles.class);
				pds[1] = new java.beans.PropertyDescriptor( "useFileServiceIfRPMNotSupported",  RPMOrFiles.class);
				// Hidden: this is the archive entry that the index of RPMInstallTestCondition is
				// also set from.
				pds[2] = new java.beans.PropertyDescriptor( "index",  RPMOrFiles.class);
				pds[2].setHidden( true );
				pds[3] = new java.beans.PropertyDescriptor( "rPMPackageName",  RPMOrFiles.class);
				pds[4] = new java.beans.PropertyDescriptor( "relocateDirs",  RPMOrFiles.class);
				pds[5] = new java.beans.PropertyDescriptor( "filesActions",  RPMOrFiles.class);
				pds[6] = new java.beans.PropertyDescriptor( "createDirectoryActions",  RPMOrFiles.class);
				pds[7] = new java.beans.PropertyDescriptor( "upgradeBehavior",  RPMOrFiles.class);



            }
			catch( IntrospectionException e) {
				throw new Error( e.getMessage());
			}
	    }
		return pds;
	}
}
