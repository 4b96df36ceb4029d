/*
 * Copies the suite's install location and each dynamic reference's active flag into the root bean
 * of every referenced child installer. It reads the suite's absoluteInstallLocation and stops with
 * a warning if that is null. Otherwise it lists the DynamicProductReference children of the
 * suite's product source. For each one it joins the resolved suite location with the reference's
 * installLocation and sets installLocation and active on the child's product service. Cancelling
 * is turned off during this work and turned back on at the early return and after the main try
 * block.
 */
package com.installshield.product.wizardbeans;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Properties;

public class ResolveSuiteProductProperties extends AsynchronousWizardAction {
	private String statusDescription = "$L(com.installshield.product.i18n.ProductResources,ResolveProductSuite.statusDescription)";
	private static final String productSource = "/product.xml";

public void execute(WizardBeanEvent evt) {
	try {
		// set false, so user can't reference previous pane and abort
		getState().setCancelableOperation(false);
		// show status
		getState().setStatusDescription(resolveString(statusDescription));

		//get product service
		ProductService productService = (ProductService) getService("productService");
		
		// get suite's location
		String suiteLocation = (String)productService.getProductBeanProperty(productSource, null, "absoluteInstallLocation");
		// This early return skips the final line, so cancelling must be re-enabled here too.
		if(suiteLocation == null) {
			logEvent( this, "wrn", "install location for product tree is null -- aborting resolution");
			getState().setCancelableOperation(true);
			return;
		}
		
		// get referenced products with the "active" property
		Properties filter = new Properties();
		// Limits the children returned to DynamicProductReference beans.
		filter.put("filter.class",DynamicProductReference.class.getName());
		
		Properties[] refProperties = productService.getProductBeanChildren(productSource, null, new String[]{"active", "installLocation", "installer"}, filter);
		
		for (int i=0; i<refProperties.length; i++) {
			String installer = refProperties[i].getProperty("installer");
			String referenceLocation = refProperties[i].getProperty("installLocation");
			if(referenceLocation == null) {
				// A reference without its own location still gets a path, built from the suite
				// location alone.
				referenceLocation = "";
			}
			
			// the suite location is resolved as well, otherwise the
			// location of the dynamic suite's product reference children
			// could not be determined correctly
			referenceLocation = CoreFileUtils.createFileName(resolveString(suiteLocation), resolveString(referenceLocation));
			
			// handle active property in child reference
			Boolean activeProperty = (Boolean)refProperties[i].get("active");

			// A reference with no installer is logged and skipped, and the loop goes on.
			if (installer != null) {
				// Each child has its own try, so one failing installer is logged and does not stop
				// the others.
				try {
					WizardServices childWS = getServices().getWizardServices(installer);
					ProductService childPS = (ProductService) childWS.getService("productService");
	                childPS.setProductBeanProperty(productSource, null, "installLocation", referenceLocation);
	                // If the reference had no active value, null is passed through unchanged.
	                childPS.setProductBeanProperty(productSource, null, "active", activeProperty);
				} catch (ServiceException se) {
					logEvent( this, "err", se);
					logEvent( this, "wrn", "could not update product properties in "+installer);
				}
			}
			else {
				logEvent( this, "wrn", "installer is null for product reference "+refProperties[i].getProperty("beanId"));
			}
		}
	} catch (ServiceException se) {
		logEvent( this, "err", se);
	}
	getState().setCancelableOperation(true);
}


public String getStatusDescription() {
	return statusDescription;
}


public void setStatusDescription(String description) {
	statusDescription = description;
}

}
