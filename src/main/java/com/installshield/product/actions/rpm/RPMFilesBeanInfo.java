/*
 * Exposes to bean introspection the property list that FilesBeanInfo builds, plus one more
 * property, beanId, on RPMFiles.
 */
package com.installshield.product.actions.rpm;

import com.installshield.product.actions.FilesBeanInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
* <code>SimpleBeanInfo</code> class for RPMFiles.
*
* @see com.installshield.product.actions.rpm.RPMFiles
*/
public class RPMFilesBeanInfo extends FilesBeanInfo  {


	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] pds = super.getPropertyDescriptors();
			// One slot longer than the inherited array: with 5 inherited descriptors, beanId goes
			// to index 5.
			PropertyDescriptor[] newpds = new PropertyDescriptor[ pds.length + 1 ];
			System.arraycopy( pds, 0, newpds, 0, pds.length );
			newpds[ pds.length ] = new PropertyDescriptor( "beanId",  RPMFiles.class);
			return newpds;
		}
		catch( IntrospectionException e) {
			throw new Error( e.getMessage());
		}
	}

}
