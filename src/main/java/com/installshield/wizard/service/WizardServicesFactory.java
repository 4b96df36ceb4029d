package com.installshield.wizard.service;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.LocalizedStringResolver;

import java.lang.reflect.Constructor;

/**
 * Creates local services directly, and loads remote and server services by reflection so that
 * those packages are optional at runtime.
 */
public class WizardServicesFactory {

	/**
	 * Create an InstallShield local services object.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 * @param log The log for the services.
	 */
	public static WizardServicesImpl createLocalWizardServices(String applicationId, String home, 
		ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log) {
		
		// The log is set only when it is not null, so a null log keeps the default set by the
		// superclass.
		AbstractWizardServices services = new LocalWizardServices(applicationId, home, servicesDefinition, ui);
		if (log != null) {
			services.setWizardLog(log);
		}
		
		return services;
	}

	/**
	 * Create an InstallShield local services object.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 * @param log The log for the services.
	 */
	public static WizardServicesImpl createLocalWizardServices(String applicationId, String home, 
		ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log, String mediaHome, String mediaPath) {
		
		// mediaHome and mediaPath map to the media archive home and the input media path. The
		// product home is taken from the parent of home.
		AbstractWizardServices services = new LocalWizardServices(applicationId, home, mediaHome, mediaPath, servicesDefinition, ui);
		if (log != null) {
			services.setWizardLog(log);
		}
		
		return services;
	}

	/**
	 * Create an InstallShield local services object.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param cacheHome The cache home from which cacheable strings are retrieved. 
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 * @param log The log for the services.
	 */
	public static WizardServicesImpl createLocalWizardServices(String applicationId, String home, 
		String cacheHome, ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log) {
		
		AbstractWizardServices services = new LocalWizardServices(applicationId, home, cacheHome, servicesDefinition, ui);
		if (log != null) {
			services.setWizardLog(log);
		}
		
		return services;
	}

	/**
	 * Create an InstallShield local services object.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param cacheHome The cache home from which cacheable strings are retrieved. 
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 * @param log The log for the services.
	 */
	public static WizardServicesImpl createLocalWizardServices(String applicationId, String home, 
		String mediaHome, String psHome, String cacheHome, ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log) {

		return createLocalWizardServices(applicationId, home, mediaHome, psHome, cacheHome, null, servicesDefinition, ui, log);
		
	}

	public static WizardServicesImpl createLocalWizardServices(String applicationId, String home, 
		String mediaHome, String psHome, String cacheHome, String inputMediaPath, ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log) {
		
		// A null or empty media home falls back to the wizard home, and a null or empty product
		// home falls back to the home's parent directory.
		if (mediaHome == null || mediaHome.length() == 0) {
			mediaHome = home;
		}
		if (psHome == null || psHome.length() == 0) {
			psHome = CoreFileUtils.getParent(home);
		}
		
		AbstractWizardServices services = new LocalWizardServices(applicationId, home, mediaHome, psHome, cacheHome, inputMediaPath, servicesDefinition, ui);
		if (log != null) {
			services.setWizardLog(log);
		}
		
		return services;
	}

	/**
	 * Create an InstallShield remote services object.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 * @param log The log for the services.
	 * @param host The host on which the remote services are running.
	 * @param port Port to connect to on the remote server.
	 */
	public static WizardServicesImpl createRemoteWizardServices(String applicationId, String home, 
		ServicesDefinition servicesDefinition, WizardServicesUI ui, WizardLog log, String host, 
		int port) throws ServiceException {
		WizardServicesImpl services;
		try {
			// create the services
			Class c = Class.forName("com.installshield.wizard.remote.client.RemoteWizardServices");
			Constructor cons = c.getConstructor(
				String.class,
				String.class,
				ServicesDefinition.class,
				WizardServicesUI.class,
				String.class,
				int.class);

			// The port is boxed because the reflective constructor declares a primitive int
			// parameter.
			services = (WizardServicesImpl) cons.newInstance(applicationId, home, servicesDefinition, ui, host, new Integer(port));
			services.setWizardLog(log);
		}
		catch (Exception e) {
			throw new ServiceException(401, LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "WizardServicesFactory.noRemotePackage"));
		}
		return services;
	}
	
	/**
	 * Create an InstallShield server services object for remote invocation.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param log The log for the services.
	 */
	public static WizardServicesImpl createServerWizardServices(String applicationId, String home, 
		ServicesDefinition servicesDefinition, WizardLog log) throws ServiceException {
		WizardServicesImpl services;
		try {
			// create the services
			Class c = Class.forName("com.installshield.wizard.remote.server.ServerWizardServices");
			Constructor cons = c.getConstructor(
				String.class,
				String.class,
				ServicesDefinition.class);
			services = (WizardServicesImpl) cons.newInstance(applicationId, home, servicesDefinition);
			services.setWizardLog(log);
		}
		catch (Exception e) {
			throw new ServiceException(401, LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "WizardServicesFactory.noRemotePackage"));
		}
		return services;
	}
}
