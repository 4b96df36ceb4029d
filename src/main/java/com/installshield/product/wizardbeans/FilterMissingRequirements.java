package com.installshield.product.wizardbeans;

import com.installshield.product.DynamicProductReference;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.product.ProductServiceUtils;
import com.installshield.util.LogUtils;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Properties;

/**
 * Filters product beans that have missing requirements.
 */
public class FilterMissingRequirements extends WizardAction {
	/**
	 * Only HIDE_FEATURE is handled specially. Every other value, SHOW_FEATURE included, ends up
	 * treated as DISABLE_FEATURE.
	 */
	public static final int DISABLE_FEATURE = 1;
	public static final int HIDE_FEATURE = 2;
	public static final int SHOW_FEATURE = 3;

	// internal variables
	private int featureRenderOption = DISABLE_FEATURE;
	/**
	 * Dynamic product references are left unfiltered unless enabled.
	 */
	private boolean filterDynamicProductRefs;

	public FilterMissingRequirements() {
		filterDynamicProductRefs = false;
	}
	
	/**
	 * Determines which products do not satisfy any missing requirements. Those
	 * products that do not satisfy dependencies are shown as disabled
	 * (unselectable) components, by default. The behavior of this bean can be
	 * altered via <code>featureRenderOption</code>.
	 * 
	 * @param evt
	 *            event indicating relevant information about user interaction
	 */
	public void execute(WizardBeanEvent evt) {
		// Any failure is logged and ends processing, so requirements after the failing one stay
		// unchanged.
		try {
			getServices();
			ProductService productService = (ProductService) getService("productService");
			
			// Referenced installers are filtered before the main product's own requirements.
			if (filterDynamicProductRefs) {
				executeDynSuiteFilter();
			}

			String[] missingReqs = productService
			.getMissingRequirements("/product.xml");

			for (int i=0; i<missingReqs.length; i++) {
				updateMissingRequirement(productService, missingReqs[i]);
			}
		} catch (Exception e) {
			logEvent(this, "err", e);
		}
	}
	
	/**
	 * A ServiceException from one reference stops the remaining references from being processed.
	 */
	private void executeDynSuiteFilter() {
		try {
			//cache dynamic product references
			DynamicProductReference[] refs = readProductRefs(getServices());
			DynamicProductReference curRef = null;

			String installer;
			for (int i=0; i<refs.length; i++) {
				curRef = refs[i];
				installer = curRef.getInstaller();
				// Each reference is checked against its own installer's product service, not the
				// suite's.
				ProductService installerProductService = ProductServiceUtils.getAssemblyProductService(getServices(), installer);
				String[] missingReqs = installerProductService.getMissingRequirements("/product.xml");

				for (int j=0; j<missingReqs.length; j++) {
					updateMissingRequirement(installerProductService, missingReqs[j]);
				}
			}
			
		} catch (ServiceException se){
			logEvent(this, "err", se);	
		}
	}
	
	/**
	 * Returns what to do with the user interface for the disabled component
	 * @return what to do with the user interface for the disabled component
	 */
	public int getFeatureRenderOption() {
		return featureRenderOption;
	}

	public boolean getFilterDynamicProductReferences() {
		return filterDynamicProductRefs ;
	}
	
	/**
	 * Reads the dynamic product references from the product source file.
	 *
	 * @param services
	 *            service for the wizard - have to get new instances for
	 *            dependent installers
	 * @return an array of dynamic product references
	 * @throws ServiceException
	 *             if a service error occurred
	 */
	private DynamicProductReference[] readProductRefs( WizardServices services) throws ServiceException {
		ProductService productService = (ProductService) services
		.getService("productService");
		Properties[] props = productService.getProductBeanChildren(
				"/product.xml", null, new String[] {
						"beanId", "installer",
						"active", "uUID",
						"version" }, (Properties) null);

		// Builds one reference per child bean. Missing string properties become empty strings.
		DynamicProductReference[] references = new DynamicProductReference[props.length];
		Properties currentProps;
		DynamicProductReference currentRef;
		for (int i = 0; i < references.length; i++) {
			currentProps = props[i];
			currentRef = new DynamicProductReference();
			currentRef.setBeanId(currentProps.getProperty("beanId",
					""));
			currentRef.setInstaller(currentProps.getProperty(
					"installer", ""));
			currentRef.setUUID(currentProps.getProperty("uUID", ""));
			currentRef.setVersion(currentProps.getProperty(
					"version", ""));
			// A missing or non-Boolean "active" value throws here; the reference is then marked
			// inactive and the error logged.
			try {
				currentRef.setActive(
						((Boolean) currentProps
								.get("active"))
								.booleanValue());
			} catch (Exception e) {
				currentRef.setActive(false);
				LogUtils.getLog().logEvent(this,"err",e);
			}

			references[i] = currentRef;
		}
		return references;
	}

	/**
	 * Sets how the user interface reacts to disabled components.
	 * @param featureRenderOption user interface renderer option
	 */
	public void setFeatureRenderOption(int featureRenderOption) {
		this.featureRenderOption = featureRenderOption;
	}

	public void setFilterDynamicProductReferences(boolean filterDynamicProductRefs) {
		this.filterDynamicProductRefs = filterDynamicProductRefs;
	}
	
	/**
	 * Applies the configured action on product beans with missing requirements.
	 */
	private void updateMissingRequirement(ProductService productService,
			String uuid) throws ServiceException {
		// set properties for bean with UUID
		productService.setProductBeanProperty("/product.xml",
				uuid, "active", new Boolean(false));
		// Every bean with missing requirements is made inactive and uninstallable, whatever the
		// render option.
		productService.setProductBeanProperty("/product.xml",
				uuid, "installable", new Boolean(false));

		switch (featureRenderOption) {
			case HIDE_FEATURE :	
				productService.setProductBeanProperty(
						"/product.xml", uuid,
						"visible", new Boolean(false));
				break;
			// This also overwrites featureRenderOption, so later calls see DISABLE_FEATURE.
			default :
				setFeatureRenderOption(DISABLE_FEATURE);
				productService.setProductBeanProperty(
						"/product.xml", uuid,
						"enabled", new Boolean(false));
				break;
		}
	}
}
