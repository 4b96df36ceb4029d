/*
 * Describes four bean properties of LegacyUninstallWizardAction for the builder. It names
 * responseFile "Options File" and uid "Legacy Product UUID", and hides failedUninstall.
 */
package com.installshield.wizardx.actions;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LegacyUninstallWizardActionBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = LegacyUninstallWizardAction.class;
	private PropertyDescriptor[] pds = null;

  public PropertyDescriptor[] getPropertyDescriptors() {
	    // Descriptors are built once and cached; any introspection failure becomes an Error.
	    if (pds == null) {
	      pds = new PropertyDescriptor[4];

	      try {
	        pds[0] = new PropertyDescriptor("launcherName", beanClass);

	        pds[1] = new PropertyDescriptor("responseFile", beanClass);
					pds[1].setDisplayName("Options File");

	        pds[2] = new PropertyDescriptor("uid", beanClass);
					pds[2].setDisplayName("Legacy Product UUID");

	        pds[3] = new PropertyDescriptor("failedUninstall", beanClass);
	        pds[3].setHidden(true);
	      } catch (Exception e) {
	        throw new Error();
	      }
	    }
	    return pds;
	  }
}
