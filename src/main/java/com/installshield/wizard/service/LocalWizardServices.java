package com.installshield.wizard.service;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringResolverMethod;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class that implements the <code>WizardServices</code> interface to provide
 * access to services from the local client machine.
 *
 * @see com.installshield.wizard.service.WizardServices
 */
public class LocalWizardServices extends AbstractWizardServices {
	private WizardServicesUI ui;
	private LocalWizardServicesManager servicesManager;
	/**
	 * True while the manager was created by this instance; shutdown only shuts the manager down
	 * when this is still true.
	 */
	private boolean ownsManager = true;
	/**
	 * Values are either a Service or, after a failed load, a Throwable marker. Lookups tell the
	 * two apart with instanceof.
	 */
	private Hashtable services = new Hashtable();
	
	/**
	 * Creates a <code>LocalWizardServices</code>.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 */
	public LocalWizardServices(String applicationId, String home, ServicesDefinition servicesDefinition, WizardServicesUI ui) {
		this(applicationId, home, "", servicesDefinition, ui);
	}
	
	/**
	 * Creates a <code>LocalWizardServices</code>.
	 *
	 * @param applicationId The ID of the application using the services.
	 * @param home The wizard home that defines the services.
	 * @param cacheHome The cache home from which cacheable strings are retrieved. 
	 * @param servicesDefinition The services definition for all wizard services.
	 * @param ui The user interface with which the services can interact.
	 */
	public LocalWizardServices(String applicationId, String home, String cacheHome, ServicesDefinition servicesDefinition, WizardServicesUI ui) {
		// The media archive home defaults to the wizard home and the product home to its parent
		// directory, so a home of "a/b" gives "a" as the product home.
		this(applicationId, home, home, CoreFileUtils.getParent(home), cacheHome, servicesDefinition, ui);
	}

	public LocalWizardServices(String applicationId, String home, String mediaArchiveHome, String inputMediaPath, ServicesDefinition servicesDefinition, WizardServicesUI ui) {
		// The cache home is passed as an empty string here. The input media path goes on to the
		// eight-argument constructor.
		this(applicationId, home, mediaArchiveHome, CoreFileUtils.getParent(home), "", inputMediaPath, servicesDefinition, ui);
	}

	public LocalWizardServices(String applicationId, String home, String mediaArchiveHome, String psHome, String cacheHome, ServicesDefinition servicesDefinition, WizardServicesUI ui) {
		super(applicationId, home, mediaArchiveHome, psHome, cacheHome, null, servicesDefinition);
		this.ui = ui;
		// The new manager records this instance as the services to return for its own home.
		servicesManager = new LocalWizardServicesManager(home, ui, this);
	}

	public LocalWizardServices(String applicationId, String home, String mediaArchiveHome, String psHome, String cacheHome, String inputMediaPath, ServicesDefinition servicesDefinition, WizardServicesUI ui) {
		super(applicationId, home, mediaArchiveHome, psHome, cacheHome, inputMediaPath, servicesDefinition);
		this.ui = ui;
		servicesManager = new LocalWizardServicesManager(home, ui, this);
	}

	/**
	 * Adds a <code>StringResolverMethod</code> to the services.
	 *
	 * @param method Method to add to the services.
	 */
	protected void addStringResolverMethod(StringResolverMethod method, int context) {
		// The context is ignored, so methods are added in call order whatever context is given.
		addStringResolverMethod(method);
	}
		
	/**
	 * Displays a message to the user.
	 *
	 * @param title Title of the message.
	 * @param prompt Message text to display to the user.
	 * @param messageType Type of message to display (one of the constants defined
	 *	in <code>WizardServices</code>).
	 */
	public void displayUserMessage(String title, String prompt, int messageType) throws ServiceException {
		if (ui == null) {
			// Any user interaction needs a UI, so a headless instance throws ServiceException 317
			// before building a request.
			throw new ServiceException(317);
		}
		String okPrompt = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "okWithMn");
		UserInputRequest req = new UserInputRequest(title, prompt, messageType, null, okPrompt);
		userInputRequested(req);
	}
	
	public IndexedResourceManager getIndexedResourceManager() {
		return LocalWizardServicesManager.getIndexedResourceManager();
	}

	/**
	 * Returns a service from the wizard services engine.
	 *
	 * @param serviceName Name of the service to retrieve.
	 */
	public Service getService(String serviceName) throws ServiceException {
		Object result = services.get(serviceName);

		// A missing entry triggers a load. A null result from loading, with no services
		// definition, falls through to the cast and returns null.
		if (result == null) {
			result = loadService(serviceName);
		}

		// A failed load comes back as a Throwable marker and is reported as ServiceException 301
		// with its message.
		if (result instanceof Throwable) {
			throw new ServiceException(301, ((Throwable) result).getMessage());
		}

		return (Service) result;
	}
		
	/**
	 * Prompts the user for input.
	 *
	 * @param title Title of the dialog.
	 * @param prompt Message text to display to the user.
	 * @param responseOptions Options with which the user responds to the message.
	 * @param defaultResponse Default response.
	 */
	public Object getUserInput(String title, String prompt, Object[] responseOptions, Object 
			   defaultResponse) throws ServiceException {
		if (ui == null) {
			throw new ServiceException(317);
		}
		UserInputRequest req = new UserInputRequest();
		req.setTitle(title);
		req.setPrompt(prompt);
		req.setResponseOptions(responseOptions);
		// A null default is left unset on the request rather than stored as null.
		if (defaultResponse != null) {
			req.setDefaultResponse(defaultResponse);
		}
		UserInputResponse resp = userInputRequested(req);
		return resp.getResponse();
	}

	/**
	 * Indicates whether a service is available.  This may be used to query an existing
	 * service context to determine whether a specific service is available through it.
	 *
	 * @param serviceName Name of the service to search for.
	 */
	public boolean isServiceAvailable(String serviceName) throws ServiceException {
		Object result = services.get(serviceName);

		if (result == null) {
			result = loadService(serviceName);
		}

		// False both for a failed load and when no services definition exists. No exception is
		// raised for an unknown name.
		return (result instanceof Service);
	}
	
	/**
	 * Loads a service and adds it to the hashtable of services.
	 *
	 * @param serviceName Name of the service to load.
	 */
	private Object loadService(String serviceName) {
		ServicesDefinition servicesDefinition = getServicesDefinition();

		if (servicesDefinition == null) {
			return null;
		}
		
		Object service = null;
		try {
			service = ServiceFactory.createService(serviceName, getServicesDefinition(), this);
			services.put(serviceName, service);
		}
		catch (ServiceException e) {
			// The marker is returned but not stored, so each later lookup of the same name retries
			// creation.
			service = new Throwable("Could not load service:  " + serviceName);
		}
		
		return service;
	}
	
	/**
	 * Returns an enumeration containing the names of the services available.  These
	 * services are available from this service context.
	 */
	public Enumeration services() {
		Vector servicesVec = new Vector();
		// This lists every service named in the definition, whether or not it has been loaded yet.
		for (Enumeration it = getServicesDefinition().services(); it.hasMoreElements();) {
			ServiceDef serviceDef = (ServiceDef) it.nextElement();
			servicesVec.addElement(serviceDef.getName());
		}
		return servicesVec.elements();
	}

	public void setIndexedResourceManager(IndexedResourceManager res) {
		LocalWizardServicesManager.setIndexedResourceManager(res);
	}

	/**
	 * After this call the manager belongs to someone else, so shutdown leaves it running.
	 */
	public void setLocalWizardServicesManager(LocalWizardServicesManager servicesManager) {
		this.servicesManager = servicesManager;
		ownsManager = false;
	}
		
	/**
	 * Sets a service in the services table.
	 *
	 * @param serviceName Name of the service.
	 * @param service Service to use.
	 */
	public void setService(String serviceName, Service service) {
		services.put(serviceName, service);
	}
	
	public void setWizardServices(String home, WizardServices wizardServices) throws ServiceException {
		servicesManager.setWizardServices(home, wizardServices);
	}

	public WizardServices getWizardServices(String home) throws ServiceException {
		return servicesManager.getWizardServices(home);
	}	

	public void shutdown() {
		if (ownsManager) {
			servicesManager.shutdown();
		}
		
		// The cast assumes only Service values are in the table. Failure markers are never put in
		// it, so this holds.
		for (Enumeration it = services.keys(); it.hasMoreElements();) {
			Object key = it.nextElement();
			Service service = (Service) services.get(key);
			try {
				ServiceFactory.shutdownService(service);
			}
			catch (ServiceException e) {
				// A failure to shut down one service is printed and the loop goes on with the
				// rest.
				System.err.println("ERROR shutting down "+service.getName()+": "+e);
			}
		}
		
		// The superclass shuts down last, after the manager and all cached services.
		super.shutdown();
	}

	/**
	 * Requests input from the user.
	 *
	 * @param req Object that contains the details of the request.
	 */
	public UserInputResponse userInputRequested(UserInputRequest req) throws ServiceException {
		if (ui == null) {
			throw new ServiceException(317);
		}
		return ui.userInputRequested(req);
	}
}
