/*
 * Finds the wizard-services object for a wizard home on behalf of a parent services object. A
 * request for the parent's own home returns the parent. Any other path is resolved against a
 * product home, canonized, and looked up in a cache; on a miss a new services object is loaded,
 * wired to this manager and the parent's registry service, given a resource-map reader when one
 * exists, and cached. shutdown shuts down each cached entry, while the indexed resource manager is
 * static and shared by every instance.
 */
package com.installshield.wizard.service;

import com.installshield.archive.index.ArchiveIndexMap;
import com.installshield.archive.index.ArchiveIndexMapReader;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.boot.SetupCache;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.AssemblyMediaInfoUtil;
import com.installshield.wizard.DatabaseVariableMethod;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeansPropertiesMethod;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocalWizardServicesManager {
	private static IndexedResourceManager resManager = null;
	/**
	 * Keys written by getWizardServices are canonized paths; setWizardServices stores its key
	 * exactly as given.
	 */
	private Hashtable wizardServices = new Hashtable();
	private String home;
	private WizardServices parentServices;
	private WizardServicesUI ui;
	private RegistryService regSvc = null;
	
	public LocalWizardServicesManager(String home, WizardServicesUI ui, WizardServices parentServices) {
		this.home = home;
		this.ui = ui;
		this.parentServices = parentServices;
	}
	
	public String getHome() {
		return home;
	}
	
	public static IndexedResourceManager getIndexedResourceManager() {
		return resManager;
	}
				
	/**
	 * Returns null when the parent reports no registry service, and keeps retrying on later calls
	 * until one is found.
	 */
	private RegistryService getRegistryService() throws ServiceException {
		if (regSvc == null && parentServices.isServiceAvailable("registryService")) {
			// Looked up once from the parent and then reused for every child that is loaded; null
			// when the parent cannot load one.
			regSvc = (RegistryService) parentServices.getService("registryService");
		}		
		return regSvc;
	}
	
	public WizardServices getWizardServices(String path) throws ServiceException {
		WizardServices services = null;
		
		if (CoreFileUtils.comparePaths(path, home)) {
			services = parentServices;
		}
		else {
			// The product home defaults to the parent directory of this manager's home, but the
			// setup cache's external home takes precedence when a cache exists.
			String psHome = CoreFileUtils.getParent(getHome());
			SetupCache setupCache = SetupCache.getSetupCache();
			if (setupCache != null) {
				psHome = setupCache.getExternalHome();
			}
			String wizHome = CoreFileUtils.createFileName(psHome, path);
			wizHome = CoreFileUtils.canonizePath(wizHome);
			services = (WizardServices) wizardServices.get(wizHome);
			
			if (services == null) {
				try {
					Object assemblyMedia = null;
					try {
						// Any exception here, including a missing class, leaves assemblyMedia
						// null, so loading falls back to the factory overload without media paths.
						Class.forName("com.installshield.boot.AssemblyMediaInfo");
						if (setupCache != null) {
							assemblyMedia = setupCache.getAssemblyMediaInfo(wizHome);
						}
					}
					catch (Exception e) {
					}
					
					services = loadWizardServices(wizHome, assemblyMedia, ui);
					// Shares this manager so the child does not own it and will not shut it down
					// from its own shutdown.
					if (services instanceof LocalWizardServices) {
						((LocalWizardServices) services).setLocalWizardServicesManager(this);
					}
					if (services instanceof WizardServicesImpl) {
						RegistryService registryService = getRegistryService();
						if (registryService != null) {
							((WizardServicesImpl) services).setService("registryService", registryService);
						}
						else {
							parentServices.logEvent(this, "wrn", "could not initialize child registry service: parent registry service unavailable");
						}
					}
				
					// try to get the resource map for this services and set it to the service object.
					String childPsHome = CoreFileUtils.getParent(wizHome);
					// Looks for resource.map in the parent directory of the child's home.
					if (childPsHome != null) {
						String resmapPath = CoreFileUtils.createFileName(childPsHome, "resource.map");
						File f = new File(resmapPath);
						if (f.exists() && f.isFile()) {
							// A URL with the ismpfile protocol needs a registered handler;
							// otherwise it throws MalformedURLException, which the catch below
							// turns into a ServiceException.
							URL resmapUrl = new URL("ismpfile", "", -1, CoreURLUtils.encode(resmapPath));
							ArchiveIndexMapReader 
								resourceMapRdr = ArchiveIndexMap.getReader(resmapUrl);
							((WizardServicesImpl) services).setArchiveIndexMapReader(resourceMapRdr);
						}
					}
					
					// Caches only after every step succeeds, so a failed load is not remembered
					// and the next call tries again.
					wizardServices.put(wizHome, services);
				}
				catch (Exception e) {
					// The stack trace is printed only when the is.debug system property is set.
					if (System.getProperty("is.debug") != null) {
						e.printStackTrace();
					}
					throw new ServiceException(e);
				}
			}
		}
	
		return services;
	}
	
	public static WizardServicesImpl loadWizardServices(String home, WizardServicesUI ui) 
		throws ServiceException {
		return loadWizardServices(home, null, ui);
	}
	
	public static WizardServicesImpl loadWizardServices(String home, Object assemblyMedia, WizardServicesUI ui) 
		throws ServiceException {
		WizardServicesImpl services;
		try {
			File f = new File(home);
			if (!f.exists()) {
				throw new ServiceException(315, "Wizard home does not exist: " + home);
			}
			Wizard w = Wizard.loadWizard(home, new String[0]);
			// The wizard's resource id becomes the application id, so a wizard without one is
			// rejected with error 320.
			if (w.getWizardInf().getResId() == null) {
				throw new ServiceException(320);
			}

			if (assemblyMedia == null) {
				services = WizardServicesFactory.createLocalWizardServices(
					w.getWizardInf().getResId(), home, w.getServicesDefinition(), ui, w.getWizardLog());
			}
			else {
				services = WizardServicesFactory.createLocalWizardServices(
					w.getWizardInf().getResId(), home, w.getServicesDefinition(), ui, w.getWizardLog(),
					AssemblyMediaInfoUtil.getMediaArchiveHome(assemblyMedia),
					AssemblyMediaInfoUtil.getInputMediaPath(assemblyMedia));
			}
			// Resolver methods are added after creation because the database resolver needs the
			// new services object's database.
			services.addStringResolverMethod(new WizardBeansPropertiesMethod(w));
			services.addStringResolverMethod(new DatabaseVariableMethod(services.getISDatabase()));
		}
		catch (Exception e) {
			throw new ServiceException(e);
		}
		
		return services;
	}
	
	public static void setIndexedResourceManager(IndexedResourceManager res) {
		resManager = res;
	}
	
	/**
	 * A null services object removes the entry for that home instead of storing null.
	 */
	public void setWizardServices(String home, WizardServices services) throws ServiceException {
		if (services != null) {
			wizardServices.put(home, services);
		}
		else {
			wizardServices.remove(home);
		}	
	}
	
	public void shutdown() {
		for (Enumeration e = wizardServices.elements() ; e.hasMoreElements() ;) {
			WizardServicesImpl wssImpl = (WizardServicesImpl)e.nextElement();
			wssImpl.shutdown();
		}
	}
}
