/*
 * Finds an earlier, legacy install of the product in the legacy registry and runs its uninstaller
 * silently as a child process while the wizard shows progress. At build time it declares the
 * legacy registry service and adds a "Progress" panel when the dialog database lacks one. It also
 * packs the optional response file under the bean id. At run time execute resolves either a
 * launcher path or an uninstall archive into fields, then starts a thread whose run calls
 * executeProcess, which builds the command and its arguments and records a nonzero exit code in
 * failedUninstall. The calling thread polls the shared processSupport and advances the progress
 * bar until the process ends or the thread dies.
 */
package com.installshield.wizardx.actions;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.legacyregistry.LegacyRegistryService;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.product.UninstallerInfo;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.ProcessExec;
import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.util.process.FileProcessOutputHandler;
import com.installshield.wizard.AdvancedWizardBuilderSupport;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.SystemUtilService;
import com.installshield.wizardx.progress.StandardProgressRenderer;

import java.io.File;
import java.io.IOException;

public class LegacyUninstallWizardAction extends AsynchronousWizardAction implements Runnable {

 	/**
 	 * execute sets only one of absArchivePath and uninstallLauncherPath, depending on whether
 	 * launcherName is blank. Both are read later on the uninstaller thread.
 	 */
 	private String absArchivePath = null;
	private String uninstallLauncherPath = null;
	private String launcherName = null;
	/**
	 * Temp files created by executeProcess. stderrDestination must exist before
	 * createParametersList runs, because it is passed to the uninstaller as its log target.
	 */
	private String stdoutDestination = null;
	private String stderrDestination = null;
	private String responseFile = null;
	private String uid = null;
	private ProcessExec processExec;
	/**
	 * Progress pacing state: resetProgress sets it and incrementProgress advances it.
	 */
	private int secondsPerIncrement = 0;
	private int percentMilestone = 0;
	private long lastTime = 0;

	/**
	 * The uninstaller thread assigns this and the polling loop in execute reads it. Until it is
	 * assigned, the loop sees null and treats that as neither finished nor error.
	 */
	private ExecuteProcessSupport processSupport = null;
	private boolean failedUninstall = false;

  public LegacyUninstallWizardAction() {
    setProgressRenderer(new StandardProgressRenderer());
  }

  public void build(WizardBuilderSupport support) {

     String installResponseName = null;

     // The custom "Progress" panel id is set before super.build so the build uses it.
     super.setUseCustomPanel(true);
     super.setPanelId("Progress");

     super.build(support);
     support.putRequiredService("legacyregistryService");
     if (support instanceof AdvancedWizardBuilderSupport) {
       putProgressPanel((AdvancedWizardBuilderSupport)support);
     }

     if ((getResponseFile() != null) && (getResponseFile().trim().length() > 0)) {
       // The packed resource path is the bean id plus the file's base name, e.g. bean "uninst1"
       // and "/tmp/opts.txt" give "uninst1" + separator + "opts.txt". createParametersList reads
       // the resource back under a path built the same way.
       installResponseName = getBeanId() + File.separator
			+ (new File(CoreFileUtils.normalizeFileName(getResponseFile()))).getName();
     }

     try {
		 	support.putClass(getClass().getName());
		 	support.putClass(ExecuteProcessSupport.class.getName());
		 	support.putClass(FileProcessOutputHandler.class.getName());
	   		if (installResponseName != null) {
        		support.putResource(getResponseFile(), installResponseName);
			}
     }
     catch (Exception e) {
		 	// Failures are logged, not rethrown, so the build carries on.
		 	support.logEvent(this, "err", "Unable to build " + getClass().getName());
     }



  }

  /**
   * Adds the custom panel, "Progress", in its plainest form (a title and the standard progress
   * control) to a dialog database that has none, in the frame of its first panel or else a frame
   * of its own.
   */
  private void putProgressPanel(AdvancedWizardBuilderSupport support) {
     ISDatabaseDef db = support.getISDatabaseDef();
     if (db.getPanel("Progress") != null) {
       return;
     }
     try {
       ISPanelDef[] panels = db.getPanels();
       ISPanelDef panel = db.createPanel("Progress", panels.length > 0 ? panels[0].getIUFrame() : db.createFrame("ProgressFrame"));
       panel.setTitle("Progress");
       panel.createStandardProgress();
     }
     catch (Exception e) {
       support.logEvent(this, "err", e);
     }
  }

  /**
   * An explicit uid wins; otherwise the UID of the "key" property of /product.xml is used. A
   * ServiceException is logged as a warning and null is returned.
   */
  protected String configureProductUID() {
    String configuredUID = null;
		if (getUid() == null) {
	    try {
			    ProductService productService = (ProductService) getService("productService");
			    SoftwareObjectKey key = (SoftwareObjectKey) productService.getProductBeanProperty("/product.xml", null, "key");

				configuredUID = key.getUID();

			} catch (ServiceException e) {
				logEvent(this, "wrn", e);
			}
		}
		else{
				configuredUID = getUid();
		}

		return configuredUID;

  }

    /**
     * Hook for subclasses: a non-null return here takes precedence over the responseFile property
     * in getResponseFile.
     */
    protected String configureResponseFile() {
	 return null;
   }

  public void execute(WizardBeanEvent evt) {
	  LegacySoftwareObject legSoftObj = null;

	  try {
	    LegacyRegistryService legService = (LegacyRegistryService) getService("legacyregistryService");
	    legService.initializeRegistry();
		//if uid is set, use this to execute otherwise look for product.uid

	    if ((getUid() != null) && (getUid().trim().length() != 0)){
		    // With a uid set, the newest registry object for it is taken. No match ends the action
		    // without running anything.
		    legSoftObj = legService.getNewestSoftwareObject(getUid());

		    if (legSoftObj == null) {
				if (System.getProperty("is.debug") != null) {
					System.out.println("In the Uninstall Wizard Action it did not find the " + configureProductUID());
		        	logEvent(this, "dbg", "No existing product was found for " + getUid()
					+ " in vpd.properties.");
				}

				//if no existing product, then don't do anything
				return;
			}

			if (System.getProperty("is.debug") != null) {
				System.out.println("In the Uninstall Wizard Action it found the " + legSoftObj.getKey().getUID());
			}

    	} else {


			// Without a uid, the product's own UID is looked up the same way.
			legSoftObj = legService.getNewestSoftwareObject(configureProductUID());

			if (legSoftObj == null) {
				if (System.getProperty("is.debug") != null) {
					System.out.println("In the Uninstall Wizard Action it did not find the " + configureProductUID());
		        	logEvent(this, "dbg", "No existing product was found for " + configureProductUID()
					+ " in vpd.properties.");
				}

				//if no existing product, then don't do anything
				return;
			}
		}

 		UninstallerInfo info = getUninstallerInfo(legSoftObj.getKey());

		// Launcher branch: the launcher lives in the uninstaller's install location, which is
		// joined to the product location when relative. Example: product "/opt/app", location
		// "_uninst" and launcher "uninstall" give "/opt/app/_uninst/uninstall"; an absolute
		// location "/opt/old/_uninst" gives "/opt/old/_uninst/uninstall".
		if ((getLauncherName() != null) && (getLauncherName().trim().length() > 0)) {
			String resolvedPath = null;
			if (CoreFileUtils.isAbsolute(info.getInstallLocation())){
				resolvedPath = new StringBuffer()
									.append(info.getInstallLocation())
									.append("/")
									.toString();
			}
			else{
				resolvedPath = new StringBuffer()
									.append(info.getProductInstallLocation())
									.append("/")
									.append(info.getInstallLocation())
									.append("/")
									.toString();
			}

			uninstallLauncherPath = new StringBuffer()
									.append(resolvedPath)
									.append(getLauncherName())
									.toString();

			if (System.getProperty("is.debug") != null) {
					System.out.println("The absolute path to the uninstall archive is " + uninstallLauncherPath);
			}
		}
		else {
			// Archive branch: the registry service's archive location is preferred, falling back
			// to the archive name decoded from the uninstaller entry.
			String uninstallArchivePath = legService.getUninstallArchiveLocation(legSoftObj);

			if (uninstallArchivePath == null) {
				absArchivePath = info.getAbsoluteArchiveFileName();
			}
			else{
				absArchivePath = uninstallArchivePath;
			}


			if (System.getProperty("is.debug") != null) {
					System.out.println("The absolute path to the uninstall archive is " + absArchivePath);
			}


			File checkFile = new File(new StringBuffer()
							.append(info.getProductInstallLocation())
							.append("/")
							.append(info.getInstallLocation())
							.toString(),
							"assembly.dat");

			// An assembly.dat in the uninstaller directory marks a non-legacy uninstaller, so
			// nothing is run.
			if (checkFile.exists()) {
				logEvent(this, "wrn", "The uninstaller found is not a legacy uninstaller.");
				return;
			}

		}

		// The uninstall runs only if the registered product location equals the current product's
		// normalized install location. Otherwise a warning is logged and the action ends.
		if (!info.getProductInstallLocation().equals(CoreFileUtils.normalizeFileName(getProductInstallLocation()))) {
			logEvent(this, "wrn", "Destination Changed to " + getProductInstallLocation());
			return;
		}
	}
	catch (ServiceException e) {
		logEvent(this, "err", e);
		return;
	}
	catch (Exception e) {
		logEvent(this, "err", e);
		return;
	}

	getState().setStatusDescription(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "uninstallingPrevious"));
	// resetProgress runs before the thread starts so pacing counts from now and the bar starts at
	// 0.
	resetProgress();

 	Thread uninstaller = new Thread(this);
	uninstaller.setPriority(Thread.NORM_PRIORITY);

	if (System.getProperty("is.debug") != null) {
			System.out.println("Kicking on thread for silent legacy uninstaller");
	}

	uninstaller.start();

        // Polls every half second until the child process reports finished or error, or the
        // uninstaller thread has ended (as when executeProcess fails before it has a process),
        // advancing the progress bar in between.
        while (!(isProcessFinished( ) || isProcessError( )) && uninstaller.isAlive()) {
          try {
                 Thread.sleep(500);
          }
          catch (InterruptedException e) {
                 // An interrupt of the wait is turned into an Error instead of ending the loop
                 // quietly.
                 throw new Error();
          }
          incrementProgress();
        }
        // After a process error, the bar is held for another 1.5 seconds before being set to 100.
        if (isProcessError()) {
                try {
                     Thread.sleep(1500);
                 }
                 catch (InterruptedException e) {
                         throw new Error();
                 }
        }

        if (!getState().isCanceled()) {
        	getState().setPercentComplete(100);
        }
  }

  /**
   * Runs on the uninstaller thread. Temp files are created first because createParametersList
   * passes stderrDestination as the log target. With a launcher, the launcher itself is the
   * command; otherwise java from the running JVM's java.home runs the archive.
   */
  protected void executeProcess() {


		try {
			stdoutDestination = CoreFileUtils.createTempFile();
			stderrDestination = CoreFileUtils.createTempFile();
			SystemUtilService sus = (SystemUtilService) getService("systemUtilService");


			if ((getLauncherName() != null) && (getLauncherName().trim().length() != 0)){

								processSupport = new ExecuteProcessSupport(uninstallLauncherPath,
																		   createParametersList(),
																		   stdoutDestination,
																		   stderrDestination);
			}else {
				StringBuffer exec = new StringBuffer();
				exec.append(System.getProperty("java.home"));
				exec.append("/bin/java"); //NOT TO BE LOCALIZED
				if(System.getProperty("is.debug") != null) {
					System.out.println("The Java Command is " + exec.toString());
				}
				processSupport = new ExecuteProcessSupport(CoreFileUtils.normalizeFileName(exec.toString()),
														 createParametersList(),
														 stdoutDestination,
														 stderrDestination);
			}

	     	// Process output goes to the two temp files.
	     	processSupport.setProcessOutputHandler(new FileProcessOutputHandler(stdoutDestination, stderrDestination));
	    	if (System.getProperty("is.debug") != null) {
				String[] args = processSupport.getArguments();

					System.out.println("Running silent uninstaller " + processSupport.getCommand());
					for (int x = 0; x < processSupport.getArguments().length; ++x) {
						System.out.println("With argurments: " + args[x]);

					}
			    }
			sus.executeProcess(processSupport, null);

			// If the launcher file is gone after the run, the method returns without reading the
			// return code, so failedUninstall stays as it was.
			if (uninstallLauncherPath != null){
					if (new File(uninstallLauncherPath).exists() == false) {
						return;
					}
			}
		   	// Only a return code of 0 leaves failedUninstall false.
		   	if (processSupport.getProcessReturnCode() != 0) {
					// any other return code marks the uninstall as failed
					failedUninstall = true;
			}
		} catch (IOException e) {
			logEvent(this, "err", e);
		} catch (ServiceException e) {
			logEvent(this, "err", e);
		}
		finally{
        	// Also reached after an exception, so the bar completes even when nothing ran, unless
        	// the wizard was cancelled.
        	if (!getState().isCanceled()) {
        	getState().setPercentComplete(100);
    		}	
		}

  }

	/**
	 * Picks one of eight argument lists from three tests. A blank launcherName gives java -jar on
	 * the archive with "-log" and "!"+stderr path; otherwise the launcher gets "-is:log" and the
	 * path. A non-blank response file adds "-options" and its extracted temp path, and isRemote
	 * adds "-os400". Example: no launcher, no response file and not remote give {"-jar", archive,
	 * "-silent", "-log", "!"+stderr}.
	 */
	private String[] createParametersList() throws IOException {
			String absResponsePath = null;
			// The packed response file is copied out to a temp file. If that fails, the
			// IOException ends executeProcess before the uninstaller is started.
			if ((getResponseFile() != null) && (getResponseFile().trim().length() > 0)) {
					String responseFileName = (new File(getResponseFile())).getName();
	                absResponsePath = CoreFileUtils.createTempFile(
                   	getResource(getBeanId() + File.separator
						 	+ responseFileName), FileUtils.getName(responseFileName));
	    	}

	    	if ((getLauncherName() == null) || ((getLauncherName().trim()).length() == 0)) {
		    	if ((getResponseFile() != null) && (getResponseFile().trim().length() > 0)) {

					if (isRemote()) {
					    	return new String[]{"-jar", CoreFileUtils.normalizeFileName(absArchivePath), "-os400", "-silent", "-log",
			    			  				"!" + stderrDestination, "-options", absResponsePath};
					}
					else{
					    	return new String[]{"-jar", CoreFileUtils.normalizeFileName(absArchivePath), "-silent", "-log",
			    			  				"!" + stderrDestination, "-options", absResponsePath};
					}

				}
				else{
					if (isRemote()) {
					  		return new String[]{"-jar", CoreFileUtils.normalizeFileName(absArchivePath), "-os400", "-silent", "-log",
    				    			  			"!" + stderrDestination};
					}
					else{
						  	return new String[]{"-jar", CoreFileUtils.normalizeFileName(absArchivePath), "-silent", "-log",
    				    			  			"!" + stderrDestination};
					}
				}
		}
		else{
			if ((getResponseFile() == null) || (getResponseFile().trim().length() == 0)) {
				if (isRemote()) {
			    	return new String[]{"-os400", "-silent", "-is:log", stderrDestination};
				}
				else{
			    	return new String[]{"-silent", "-is:log", stderrDestination};
				}
			}
			else{
				if (isRemote()) {
					return new String[]{"-os400", "-silent", "-is:log", stderrDestination, "-options", absResponsePath};
				}else{
					return new String[]{"-silent", "-is:log", stderrDestination, "-options", absResponsePath};
				}
			}
	    }


    }

    public boolean getFailedUninstall() {

	  return failedUninstall;

    }

	public String getLauncherName() {
		return launcherName;
	}

	/**
	 * Returns null when productService cannot be obtained.
	 */
	String getProductInstallLocation() {
		String prodLocation = null;

		try {
	   		ProductService theProductService = (ProductService) getService("productService");
			prodLocation = (String) theProductService.getProductBeanProperty("/product.xml", null, "absoluteInstallLocation");
		} catch (ServiceException e) {
			  prodLocation = null;
		}

		return prodLocation;
	}

   	public String getResponseFile() {
	   if (configureResponseFile() != null) {
		       return configureResponseFile();
	   }else{
	       	return responseFile;
	   }
	}
	public String getUid() {
		return uid;
	}

	/**
	 * With no registry entry for the key, the returned info is left unfilled. Otherwise the
	 * uninstaller value is decoded into it and the product location is copied in.
	 */
	protected UninstallerInfo getUninstallerInfo(SoftwareObjectKey key) throws ServiceException {
		// create data object
		UninstallerInfo uninstallerInfo = new UninstallerInfo();

		// get registry entry
		LegacyRegistryService legacyService = (LegacyRegistryService) getServices().getService("legacyregistryService");
		LegacySoftwareObject object = legacyService.getSoftwareObject(key);

		if (object != null) {
			// decode uninstaller value
			uninstallerInfo.decodeRegistryValue(object.getUninstaller());

			// set install location
			uninstallerInfo.setProductInstallLocation(object.getInstallLocation());
		}

		return uninstallerInfo;
	}

  /**
   * Called every half second by execute. Each time the bar reaches percentMilestone, the milestone
   * moves half the remaining way and the seconds per 1% step double. From resetProgress (33, 1 s):
   * at 33 they become 66 and 2 s, then 83 and 4 s, 91 and 8 s, 95, 97, 98 and 99. At 99 the bar
   * wraps to 0 while the milestone and slow step stay, so afterwards it climbs 1% every 128 s.
   */
  private void incrementProgress() {
    if( getState().getPercentComplete() < 99 ) {
      if ( getState().getPercentComplete() >= percentMilestone ) {
             percentMilestone = (int)(percentMilestone + Math.floor((100 - percentMilestone) / 2));
		         secondsPerIncrement *= 2;
      }

      if( ( System.currentTimeMillis() - lastTime ) / 1000 >= secondsPerIncrement ) {
             getState().incrementProgress(1);
             lastTime = System.currentTimeMillis();
      }
    }
    else if( getState().getPercentComplete() == 99 ) {
         getState().setPercentComplete(0);
    }
  }

 /**
  * Matches "aix" or "AIX" anywhere in os.name.
  */
 private boolean isAIX(){
 		boolean isAIX = false;
        if ( (System.getProperty("os.name").indexOf("aix") != -1) ||
 			(System.getProperty("os.name").indexOf("AIX") != -1) ) {

			isAIX = true;
		}

		return isAIX;

 }

  protected boolean isProcessError() {
    if( processSupport != null )
      return processSupport.isProcessError();
    else
      return false;
  }

    protected boolean isProcessFinished() {
       if( processSupport != null )
    		return processSupport.isProcessFinished();
       else
          return false;
    }

  /**
   * True when the wizard's own command line holds the exact argument "-os400", which is then
   * passed on to the uninstaller.
   */
  private boolean isRemote(){

	  	boolean remote = false;
		String cArgs[] = getWizard().getCommandLineArgs();


		for (int x = 0; x < cArgs.length; ++x) {
			if (cArgs[x].equals("-os400")){
				remote = true;
				break;
			}
		}

		return remote;
	}

  private void resetProgress() {
	    secondsPerIncrement = 1;
	    percentMilestone = 33;
	    lastTime = System.currentTimeMillis();
	    getState().setPercentComplete(0);
  }


  /**
   * Entry point of the uninstaller thread started by execute.
   */
  public void run() {
	executeProcess();
  }


  public void setFailedUninstall(boolean failed) {
	 failedUninstall = failed;
  }

  public void setLauncherName(String launcherName) {
	 this.launcherName = launcherName;
  }

     public void setResponseFile(String responseFile){
	  	this.responseFile = responseFile;
     }

	public void setUid(String uid) {
		this.uid = uid;
	}
}
