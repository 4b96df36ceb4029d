package com.installshield.wizardx.actions;

import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.legacyregistry.LegacyRegistryService;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

/**
 * The <code>LegacyInstallLocation</code> action sets the
 * <code>installLocation</code> property for the product from the newest
 * legacy software object registered for it.
 */
public class LegacyInstallLocation extends WizardAction {

    private String uid = null;

    /**
     * Returns the product UID: the one set with setUid, or else the product's key.
     */
    protected String configureProductUID() {
        // Stays null when the product service fails, and that null is then passed on to the
        // registry lookup.
        String productUID = null;
	try{
		//use setUid(_uid) to override this id.
		if(getUid()==null) 		{
			ProductService ps = (ProductService) getService("productService"); 
			// Reads the key property of the product tree root in product.xml; a null key would
			// throw NullPointerException here, which is not caught.
			SoftwareObjectKey sok = (SoftwareObjectKey) ps.getProductBeanProperty("/product.xml",null,"key");
			productUID = sok.getUID();
		}
		else {
			productUID =getUid();
		}
	}
	catch ( ServiceException e ) {
			logEvent(this,"wrn", e );
		}
	return productUID;
    }

    public void build(WizardBuilderSupport support) {
        super.build(support);
        support.putRequiredService("legacyregistryService");
    }

    /**
     * Execute the action.
     * @param evt the event that signifies the execution of the action
     */
    public void execute(WizardBeanEvent evt) {

	// Left null when no legacy entry exists, in which case installLocation is not changed.
	LegacySoftwareObject soMostRecent = null;

	try{

	    ProductService ps = (ProductService) getServices().getService( "productService" );

	    LegacyRegistryService lrs = (LegacyRegistryService)getService("legacyregistryService");

	    // Must run before getNewestSoftwareObject so the lookup sees the loaded registry.
	    lrs.initializeRegistry();

	    soMostRecent = lrs.getNewestSoftwareObject(configureProductUID());

			if(soMostRecent == null)
			{
				// Calls configureProductUID a second time only for the message, which repeats the
				// product service lookup when no UID was set.
				logEvent(this, "dbg", "No existing product was found for "+configureProductUID()+" in vpd.properties." );
				return;
			}

	    // Overwrites installLocation on the product tree root with the location recorded for the
	    // newest legacy entry.
	    ps.setProductBeanProperty("/product.xml", ps.getProductTreeRoot("/product.xml"), "installLocation", soMostRecent.getInstallLocation());

	}
	catch ( ServiceException e ) {
	    // Service failures are logged as errors and the wizard carries on without a changed
	    // install location.
	    logEvent( this, "err", e );
	}

    }

	public String getUid() {
		return uid;
	}

	private boolean isAIX(){
		if((System.getProperty("os.name").indexOf("aix") != -1)|| (System.getProperty("os.name").indexOf("AIX") != -1))
			return true;
		else
			return false;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
