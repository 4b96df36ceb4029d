package com.installshield.product.actions.rpm;

import com.installshield.archive.ArchiveWriter;
import com.installshield.boot.CoreFileUtils;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.product.actions.CreateDirectory;
import com.installshield.product.actions.Files;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.ProcessExec;
import com.installshield.util.ProcessExecException;
import com.installshield.util.ProcessOutputHandler;
import com.installshield.util.StringUtils;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardTreeIterator;
import com.installshield.wizard.WizardTreeIteratorFactory;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.SecurityService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Installs an RPM package carried in the installer archive when the rpm command is present on the
 * target. Without rpm it runs the contained Files and CreateDirectory actions if useFSIfNoRPM is
 * set, and otherwise fails with error 601.
 */
public class RPMOrFiles extends ProductAction {

	private Vector filesActions = new Vector();
	private Vector directoryActions = new Vector();
	private String rpmPackageFile, rpmProductName, rpmPackageName;
	private boolean useFSIfNoRPM;
	private int index;
	private int rpmExitCode;
	private String packageStorageName;
	private String rpmStdErr;
	private String rpmStdOut;
	/**
	 * Compared with equals, so only this exact string selects erase-then-install; any other value
	 * selects rpm -U.
	 */
	private String upgradeBehavior = "Erase, Install";
	private int timeToInstall;
	private String[] relocateDirs = new String[0];

	private static final String UNARCHIVING_RPM = "RPMOrFiles.unarchivingRPMPackage";
	private static final String MISSING_RPM_IN_ARCHIVE = "RPMOrFiles.missingRPMInArchive";
	private static final String INSTALLING = "RPMOrFiles.installing";
	private static final String UNINSTALLING = "RPMOrFiles.uninstalling";
	private static final String REPLACING = "RPMOrFiles.replacing";
	private static final String ERROR_INSTALLING_RPM = "RPMOrFiles.errorInstallingRPM";
	private static final String ERROR_UNINSTALLING_RPM = "RPMOrFiles.errorUninstallingRPM";
	private static final String ERROR_REPLACING_RPM = "RPMOrFiles.errorReplacingRPM";
	private static final String RPM_PACKAGE_NOT_PRESENT = "RPMOrFiles.PkgNotPresent";
	private static final String USER_NOT_ROOT = "RPMOrFiles.userNotRoot";
	private static final String RPM_NOT_PRESENT_NO_CONTINUE = "RPMOrFiles.rpmNotPresent";
	private static final String RPM_PACKAGE_ALREADY_INSTALLED = "RPMOrFiles.rpmAlreadyInstalled";

	/*****************************************************************
     *****************************************************************
     * Private Inner Classes
     *****************************************************************
     *****************************************************************/

    private class RPMProgressOutputHandler implements ProcessOutputHandler {

    	private MutableOperationState opState = null;
    	private ByteArrayOutputStream stdOutStream = null;
    	private ByteArrayOutputStream errOutStream = null;

    	/**
    	 * Feeds rpm's "%%" progress lines into the operation state and keeps stdout and stderr in
    	 * the given buffers for the caller to read after the process ends.
    	 */
    	RPMProgressOutputHandler(MutableOperationState state, 
    								ByteArrayOutputStream stdOutStream, 
    								ByteArrayOutputStream errOutStream) {
    		this.opState = state;

    		this.stdOutStream = stdOutStream;
    		this.errOutStream = errOutStream;
    	}

    	private void parsePercentageLines(InputStream is, ByteArrayOutputStream outputStream) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    		try {
    			String line = null;
    			while ((line = reader.readLine()) != null) {
					if (line.startsWith("%%")) {
						// parse the percentage message for an integer to tick
						String percentageComplete = line.substring(2).trim();
						if (percentageComplete != null &&
							percentageComplete.length() > 0) {
							// rpm --percent prints values such as "%% 42.5", which rounds to 43. A
							// value that is not a number throws, the catch below takes it, and the
							// rest of the output is not read.
							int percentage = Math.round(Float.valueOf(percentageComplete).floatValue());
							// rpm tells how far it is, starting again at 0 for each step;
							// only what goes beyond the part counted so far is added
							long counted = this.opState.getUpdateCounter();
							if (percentage > counted)
								this.opState.updatePercentComplete(timeToInstall, percentage - counted, 100);
						}
					}

					if (outputStream != null) {
						// readLine drops the line ends, so the buffered stdout holds the lines run
						// together.
						outputStream.write(line.getBytes());
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (reader != null) {
						reader.close();
					}
				}
				catch (Exception ignored) {}
			}	
    	}

	    public void processErrorData(InputStream is) {
			if (errOutStream != null) {
				writeData(is, errOutStream);
			}
    	}

	    public void processOutputData(InputStream is) {
			parsePercentageLines(is, stdOutStream);
    	}

		private void writeData(InputStream is, ByteArrayOutputStream outStream) {
			byte[] buffer = new byte[1024];
			int count = 0;
			try {
				while ( (count = is.read(buffer, 0, buffer.length)) != -1 ) {
					if (outStream != null) {
						outStream.write(buffer, 0, count);
					}
				}
				// Only reached with a non-null stream, because processErrorData checks for null
				// before calling.
				outStream.flush();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}	
		}
    }

    /*****************************************************************
     *****************************************************************
     * Public Methods
     *****************************************************************
     *****************************************************************/

	/**
	 * Inserts a CreateDirectory action into the contained directories 
	 * array. 
	 *
	 * @param	cd		A CreateDirectory action to be inserted into 
	 *					the contained directories array.
	 */
	public void addCreateDirectoryAction(CreateDirectory cd){
		directoryActions.addElement(cd);
	}

	/**
	 * Insert a Files action into the contained files array. 
	 *
	 * @param	af		A Files action to be inserted into the contained files array. 
	 */
	public void addFilesAction(Files af) {
		filesActions.addElement(af);
	}

	/**
	 * Builds the resource and class dependencies for installation
	 * when the user is creating an installer.
	 *
	 * @param		pbs		Builder services.
	 */
	public void build(ProductBuilderSupport pbs) {
		// The package is always archived. The file-service actions are built only when they may be
		// needed as a fallback.
		buildRPMPackage(pbs);

		if (useFSIfNoRPM) {
			buildFilesActions(pbs);
		}
	}

	private void buildFilesActions(ProductBuilderSupport pbs) {
		for (int x = 0; x < filesActions.size(); x++) {
			// The lists are filled through Files and CreateDirectory setters, but each element
			// must be an RPMFiles or an RPMCreateDirectory, or these casts throw.
			RPMFiles file = (RPMFiles)filesActions.elementAt(x);
			file.initialize(getServices());
			file.build(pbs);
		}

        for (int i = 0; i < directoryActions.size(); i++) {
        	RPMCreateDirectory d = 
        		(RPMCreateDirectory)directoryActions.elementAt(i);
        	d.initialize(getServices());
        	d.build(pbs); 
		}
	}

	private void buildRPMPackage(ProductBuilderSupport pbs) {
		ArchiveWriter aw = pbs.getWriter();

		try {
			String resolvedRPMPackageFile = resolveString(getRPMPackageFile());
		
			if (resolvedRPMPackageFile != null &&
				resolvedRPMPackageFile.trim().length() > 0) {

				File f = new File(resolvedRPMPackageFile);

				if (!f.exists()) {
					pbs.logEvent(this, "err", 
						"RPM package file " +
						resolvedRPMPackageFile + 
						" doesn't exist");
					return;
				}

				// add the output handler 
				aw.putClass(RPMProgressOutputHandler.class.getName());
				
				// add this action class
				aw.putClass(getClass().getName());

				// installing checks through the security service that the user is root
				pbs.putRequiredService("securityService");

				// Two actions whose package files share a file name get the same storage name.
				packageStorageName = "rpmorfiles/" + f.getName();

				// The entry number is what install later passes to getNormalResource to find the
				// package.
				index = aw.putNormalResource(f.getAbsolutePath(), packageStorageName).entryNumber;
			
				// Uninstall runs rpm -e by package name and never reads this file, so it is left
				// out of the uninstaller.
				pbs.excludeUninstallerResource(packageStorageName);

				// Must follow putNormalResource so that index holds the entry number before it is
				// handed on.
				handOnToTestConditions(pbs);
			}
			else {
				pbs.logEvent(this, "err", "RPM Package file is set to null or empty value");
				return;
			}
		}
		catch (IOException ioe) {
			pbs.logEvent(this, "err", ioe);
		}
	}

	/**
	 * Hands the package's archive entry and upgrade behavior on to the
	 * RPMInstallTestConditions of the wizard built, when this is the
	 * product's package: the one they test, named after the product's
	 * display name.
	 */
	private void handOnToTestConditions(ProductBuilderSupport pbs) {
		String name = resolveString(rpmPackageName);
		// This finds the hyphen before the version. For "my-app-1.2-3", the name is "my-app". With
		// fewer than two hyphens it yields -1, and nothing is handed on.
		int versionStart = name == null ? -1 : name.lastIndexOf('-', name.lastIndexOf('-') - 1);
		if (!(pbs instanceof WizardBuilderSupport) || versionStart == -1 ||
			!name.substring(0, versionStart).equals(resolveString(((Product)getProductTree().getRoot()).getDisplayName()))) {
			return;
		}

		WizardTreeIterator iter = WizardTreeIteratorFactory.createStandardIterator(((WizardBuilderSupport)pbs).getWizard().getWizardTree());
		for (WizardBean bean = iter.getNext(iter.begin()); bean != iter.end(); bean = iter.getNext(bean)) {
			WizardBeanCondition[] conditions = bean.getConditions();
			for (int i = 0; i < conditions.length; i++) {
				if (conditions[i] instanceof RPMInstallTestCondition) {
					((RPMInstallTestCondition)conditions[i]).setIndex(index);
					((RPMInstallTestCondition)conditions[i]).setUpgradeBehavior(upgradeBehavior);
				}
			}
		}
	}

	private String createRPMUninstallScript(String productUInstProperty, String cmd) throws IOException, Exception {
		BufferedWriter bw = null;
		String tmpFileName = "";

		try {
			// The script holds "#!/bin/sh", an export of the given name set to 1, and then cmd.
			// The command therefore runs with that variable in its environment.
			tmpFileName = CoreFileUtils.createTempFile();

			// need to chmod 700 the temp file
			CommandUtils.executeCommand("chmod", new String[] { "700", tmpFileName });

			bw = new BufferedWriter(new FileWriter(tmpFileName));
			bw.write("#!/bin/sh");
			bw.newLine();
			// what a shell name cannot hold, such as the '-' of a UID, becomes '_'
			bw.write("export " + productUInstProperty.replaceAll("\\W", "_") + "=1");
			bw.newLine();
			bw.write(cmd);
			bw.close();

			return tmpFileName;
		}
		finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	private void executeRPM(	MutableOperationState opState, 
								String cmd) 
		throws ProcessExecException 
	{
		ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
		ByteArrayOutputStream errorBuffer = new ByteArrayOutputStream();

		if (System.getProperty("is.debug") != null) {
			System.out.println("Executing RPM command: " + cmd);
		}

		// Every command is built as one string for sh -c, which is why paths and names are wrapped
		// in double quotes.
		ProcessExec pe = new ProcessExec("sh", new String[] { "-c", cmd });
		pe.setProcessOutputHandler(new RPMProgressOutputHandler(opState, outputBuffer, errorBuffer));

		pe.executeProcess();

		// The exit code, stderr and stdout are kept in fields. Callers check them right after this
		// returns, and each run overwrites them.
		this.rpmExitCode = pe.getExitCode();

		try {
			errorBuffer.close();
			outputBuffer.close();
		}
		catch (IOException ioe) {
			// eat it
		}

		this.rpmStdErr = errorBuffer.toString();
		this.rpmStdOut = outputBuffer.toString();
	}

	private String formatRPMInstallCommand(String packageFile, boolean isUpgrade, String[] relocateDirs) {
		String installCommand = null;

		// Returns null when the package file does not exist.
		if (new File(packageFile).exists()) {
			StringBuffer cmd = new StringBuffer();
			cmd.append("rpm");

			if (isUpgrade) {
				// -U upgrades and -i installs. --percent makes rpm print the "%%" lines that the
				// output handler turns into progress.
				cmd.append(" -Uv --percent ");
			}
			else {
				cmd.append(" -iv --percent ");
			}

			for (int i = 0; i < relocateDirs.length; i++) {
				// rpm takes each entry in its OLDPATH=NEWPATH form. Entries are resolved and
				// quoted but not otherwise checked.
				cmd.append("--relocate \"" + resolveString(relocateDirs[i]) + "\" ");
			}

			cmd.append('"' + packageFile + '"');

			installCommand = cmd.toString();
		}

		return installCommand;
	}

	private String formatRPMUninstallCommand(String pkgName) {
		String uninstallCommand = null;

		if (pkgName != null) {
			String pkg = 
				(StringUtils.containsWhitespace(pkgName) ? 
					'"' + pkgName + '"' : 
					pkgName);

			StringBuffer cmd = new StringBuffer();
			cmd.append("rpm");

			cmd.append(" -ev ");

			cmd.append('"' + pkg + '"');

			uninstallCommand = cmd.toString();
		}

		return uninstallCommand;
	}

	/**
	 * Retrieves the stored create directory actions. 
	 *
	 * @return		The create directory actions. 
	 */
	public CreateDirectory[] getCreateDirectoryActions(){
		CreateDirectory[] d = new CreateDirectory[directoryActions.size()];
		directoryActions.copyInto(d);
		return d;
	}

	/**
	 * Returns the estimated time it would take to install the files.
	 *
	 * @return			An int representing the estimated time to
	 *					install the package.
	 */
	public int getEstimatedTimeToInstall(){
		// The install and upgrade progress calls weight rpm's 0 to 100 scale by timeToInstall.
		// That weight is set only here: 100 when rpm is present, the sum of the files' estimates
		// otherwise, and 0 when there is no fallback.
		timeToInstall = 0;

		// This runs "rpm --version" as a process on every call.
		if (isRPMSupported()) {
			timeToInstall = 100;
		}
		else {
			if (useFSIfNoRPM) {
				for (int i = 0; i < filesActions.size(); i++) {
					timeToInstall += ((Files)filesActions.elementAt(i)).getEstimatedTimeToInstall();
				}
			}
		}

		return timeToInstall;
	}

	/**
	 * Retrieves the contained files actions. 
	 *
	 * @return		The files actions.
	 */
	public Files[] getFilesActions() {
		Files filesArray[] = new Files[filesActions.size()];
		filesActions.copyInto(filesArray);
		return filesArray;
	}

	/**
	 * Retrieves the package index (archive entry number) for installation.
	 *
	 * @return		The index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Retrieves the rpm package file.
	 *
	 * @return		The package file.
	 */
	public String getRPMPackageFile() {
		return rpmPackageFile;
	}

	public String getRPMPackageName() {
		return rpmPackageName;
	}

	/**
	 * Retrieves the list of directories to relocate before
	 * installing the package.
	 *
	 * @return				The list of directories to relocate.
	 */
	public String[] getRelocateDirs() {
		return relocateDirs;
	}

	/**
	 * Retrieves the upgrade behavior for the installed RPM package.
	 *
	 * @return		"Erase, Install" to erase before installing; any other
	 *				value upgrades the package.
	 */
	public String getUpgradeBehavior() {
		return upgradeBehavior;
	}

	/**
	 * Returns <code>true</code> if it is indicated that the 
	 * File Service should be used if RPM is not supported
	 * on the target system.
	 *
	 * @return		True if the FileService should be used.
	 */
	public boolean getUseFileServiceIfRPMNotSupported() {
		return useFSIfNoRPM;
	}

	/**
	 * Invoked to perform installation tasks.
	 *
	 * @exception com.installshield.product.ProductException	An error occurred during execution.
	 */
	public void install(ProductActionSupport pas) throws ProductException 
	{
		if (!isRPMSupported()) {
			if (useFSIfNoRPM) {
				for (int i=0; i<filesActions.size(); i++ ) {
					RPMFiles file = (RPMFiles)filesActions.elementAt(i);
					file.setProductTree(getProductTree());
					file.setParentComponent((ProductComponent)getProductTree().getParent(this));
					file.initialize(getServices());
					file.install(pas);
				}

				for (int i = 0; i < directoryActions.size(); i++) {
					RPMCreateDirectory d = 
						(RPMCreateDirectory)directoryActions.elementAt(i);
					d.setParentComponent((ProductComponent)getProductTree().getParent(this));
					d.initialize(getServices());
					d.install(pas); 
				}
			}
			else {
				String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						RPM_NOT_PRESENT_NO_CONTINUE);

				throw new ProductException(
					601,
					errorInfo);	
			}
		}
		else {
			// the instance var. of the rpm package name operates
			// on the whole RPM package name, name-version-release;
			// the name, which may hold hyphens itself, is what
			// comes before the hyphen of the version

			String packageName = this.rpmPackageName.substring(0, rpmPackageName.lastIndexOf('-', rpmPackageName.lastIndexOf('-') - 1));

			// For "foo-bar-1.0-2" this queries "foo-bar", so the output shows whatever release of
			// foo-bar is installed, not only this one.
			String checkRPM = queryRPMPackageInstalled(packageName);
			// rpm -q answers "package <name> is not installed" when nothing matches.
			boolean installed = (checkRPM.indexOf("not installed") == -1);

			// rpm -q tells the name with the architecture after it
			if (installed && !checkRPM.startsWith(this.rpmPackageName)) {
				// The installed name from rpm -q, not this action's name, is erased, so the
				// version actually present is removed.
				if (this.upgradeBehavior.equals("Erase, Install")) {
					// uninstall first
					uninstallWithRPM(pas, checkRPM);
					// install next
					installWithRPM(pas);
				}
				else {
					// we just call upgrade
					upgradeWithRPM(pas);
				}
			}
			else {
				installWithRPM(pas);
			}
		}
	}

	private void installWithRPM(ProductActionSupport pas) 
		throws ProductException 
	{
		String tmpFile = "";
		InputStream is = null;
		OutputStream os = null;

		MutableOperationState opState = pas.getOperationState();

		try {
			// we actually are going to rely on security service to 
			// determine if we're running as root...
			if (!isUserAdmin()) {
				String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						USER_NOT_ROOT);
				pas.logEvent(this, "err", errorInfo);

				throw new ProductException(
					601,
					errorInfo);
			}

			// An exact name-version-release match means this very package is already present. In
			// that case only a warning is logged.
			if (!isRPMPackageInstalled(this.rpmPackageName)) {
				//first, extract the *.rpm file from the archive
				opState.setStatusDescription(						
												LocalizedStringResolver.resolve(
													"com.installshield.product.rpm.i18n.RPMResources",UNARCHIVING_RPM)
														+ "...");

				if (getServices().getNormalResource(this.index) == null) {
					String errorInfo = 
						LocalizedStringResolver.resolve(
							"com.installshield.product.rpm.i18n.RPMResources",
							MISSING_RPM_IN_ARCHIVE, 
							new String[] { rpmPackageName });

					throw new ProductException(
						601, 
						errorInfo);
				}
				
				// rpm needs a file path, so the archived package is copied to a temp file that the
				// finally block deletes.
				tmpFile = CoreFileUtils.createTempFile();
				is = getServices().getNormalResource(this.index).openStream();
				os = new BufferedOutputStream(new FileOutputStream(tmpFile));
				CoreFileUtils.copy(is, os);
				is.close();
				os.close();

				// then, install the package
				String taskName = LocalizedStringResolver.resolve(
					"com.installshield.product.rpm.i18n.RPMResources",
					INSTALLING);

				opState.setStatusDescription(taskName + "...");
				opState.setStatusDetail(resolveString(rpmPackageName));		

				// Even after an erase, this is a plain -i install.
				executeRPM(opState, formatRPMInstallCommand(tmpFile, false, this.relocateDirs));

				if (rpmExitCode != 0) {
					String errorInfo = rpmStdErr;
					throw new ProductException(
						601,
						errorInfo);
				}
			}
			else {
				pas.logEvent(this, "wrn",
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						RPM_PACKAGE_ALREADY_INSTALLED,
						new String[] { rpmPackageName }));
			}

			opState.setStatusDetail("");

			// make sure we don't finish with a status bar short of 100%
			opState.updatePercentComplete(this.timeToInstall, 100 - opState.getUpdateCounter(), 100);
		}
		catch (Exception e) {
			e.printStackTrace();

			String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						ERROR_INSTALLING_RPM, 
							new String[] { 
								rpmPackageName }) +
					":" +
					e.getMessage();
					
			pas.logEvent(this, "err", errorInfo);

			// ProductExceptions thrown inside the try, such as a nonzero rpm exit, also land here.
			// They are rethrown with the localized prefix.
			throw new ProductException(601, errorInfo);
		}
		finally {
			CoreFileUtils.close(is);
			CoreFileUtils.close(os);
			CoreFileUtils.deleteTempFile(tmpFile);
		}
	}

	private boolean isRPMPackageInstalled(String pkgName) 
		throws ProcessExecException 
	{
		boolean isInstalled = false;

		String rpmCmd = "rpm -q \"" + pkgName + '"';

		if (System.getProperty("is.debug") != null) {
			System.out.println(
				"Querying for RPM package using command: " + rpmCmd);
		}

		try {
			CommandResult cr = 
				CommandUtils.executeCommand(
					"sh", 
					new String[] { "-c", rpmCmd });

			// Only output that begins with the queried name counts as installed. For example,
			// "foo-1.0-2.x86_64" matches "foo-1.0-2", while "package foo-1.0-2 is not installed"
			// does not.
			isInstalled = cr.getStdout().startsWith(pkgName);
		}
		catch (Exception e) {
			throw new ProcessExecException(e);
		}

		return isInstalled;
	}

	private static boolean isRPMSupported() {
		boolean supported = false;

		try {
			CommandResult r = 
				CommandUtils.executeCommand(
					"sh", 
					new String[] { "-c", "rpm --version" });

			// Any text on stdout counts as rpm being present. A failure to run the command counts
			// as absent.
			supported = (r.getStdout() != null && r.getStdout().length() > 0);
		}
		catch (Exception e) {
			supported = false;
		}
		
		return supported;
	}

	private boolean isUserAdmin() throws ServiceException {
		// Needs the "securityService" that build registers with putRequiredService.
		SecurityService ss = (SecurityService)getService("securityService");
		return ss.isCurrentUserAdmin();
	}

	private String queryRPMPackageInstalled(String pkgName) 
		throws ProcessExecException {
		String rpmInstalled = "";
		String cmd = "rpm -q \"" + pkgName + '"';

		if (System.getProperty("is.debug") != null) {
			System.out.println("Querying for RPM package using command: " + cmd);
		}

		try {
			CommandResult cr = 
				CommandUtils.executeCommand(
					"sh", 
					new String[] { "-c", cmd });

			rpmInstalled = cr.getStdout();
		}
		catch (Exception e) {
			throw new ProcessExecException(e);
		}

		// Trimmed so that no trailing line end is carried into the name later passed to rpm -e.
		return rpmInstalled.trim();
	}

	/**
	 * Invoked to replace installed content that matches this action with a different version.
	 *
	 * @exception com.installshield.product.ProductException	An error occurred during execution.
	 */
	public void replace(ProductAction priorAction, ProductActionSupport pas) throws ProductException {
		if (!isRPMSupported()) {
			if (useFSIfNoRPM) {
				for (int i=0; i<filesActions.size(); i++ ) {
					Files file = (Files)filesActions.elementAt(i);
					file.replace(priorAction, pas);
				}

				return;
			}
			else {
				String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						RPM_NOT_PRESENT_NO_CONTINUE);

				throw new ProductException(
					601,
					errorInfo);	
			}
		}

		if (this.upgradeBehavior.equals("Erase, Install")) {
			// If nothing is installed, this returns the "not installed" text. uninstallWithRPM
			// then finds no match and only logs a warning before the install runs.
			String savedRPMName = queryRPMPackageInstalled(this.rpmPackageName.substring(0, rpmPackageName.lastIndexOf('-', rpmPackageName.lastIndexOf('-') - 1)));

			// uninstall first
			uninstallWithRPM(pas, savedRPMName);
			// install next
			installWithRPM(pas);
		}
		else {
			upgradeWithRPM(pas);
		}

		// keep the prior action's package name current for a later uninstall
		((RPMOrFiles)priorAction).setRPMPackageName(this.rpmPackageName);
	}

	/**
	 * Inserts the CreateDirectory actions into the directories array. 
	 *
	 * @param	actions	An array of CreateDirectory actions to be 
	 *				inserted into the directories array.
	 */
	public void setCreateDirectoryActions(CreateDirectory[] actions){
		// This appends to the list, so calling it twice keeps both sets.
		for (int x=0; x < actions.length; x++ )
			directoryActions.addElement(actions[x]);
	}

	/**
	 * Inserts the Files actions into the filesActions array. 
	 *
	 * @param	actions	An array of Files actions to be inserted 
	 *				into the filesAction array.
	 */
	public void setFilesActions(Files[] actions){
		// This appends to the list, so calling it twice keeps both sets.
		for (int x=0; x < actions.length; x++ )
			filesActions.addElement(actions[x]);
	}

	public void setIndex(int i) {
		index = i;
	}

	/**
	 * Sets the RPM package file. 
	 *
	 * @param	rpmPackageFile		The package file.
	 */
	public void setRPMPackageFile(String rpmPackageFile) {
		this.rpmPackageFile = rpmPackageFile;
	}

	public void setRPMPackageName(String rpmPackageName) {
		this.rpmPackageName = rpmPackageName;
	}

	/**
	 * Sets an array of directories to relocate for installing the package.
	 *
	 * @param				relocateDirs	A list of directories to be relocated.
	 */
	public void setRelocateDirs(String[] relocateDirs) {
		// This must not be null, because formatRPMInstallCommand loops over it.
		this.relocateDirs = relocateDirs;
	}

	/**
	 * Sets the upgradeBehavior property. "Erase, Install" erases before
	 * installing; any other value upgrades the package.
	 *
	 * @param				behavior		The upgrade behavior.
	 */
	public void setUpgradeBehavior(String behavior) {
		this.upgradeBehavior = behavior;
	}

	/**
	 * Indicates to use the File Service actions to install, uninstall, and
	 * replace the action, if the RPM Service CANNOT be used.
	 *
	 * @param				useService		If true, File Service actions will be used.
	 */
	public void setUseFileServiceIfRPMNotSupported(boolean useService) {
		useFSIfNoRPM = useService;
	}

	/**
	 * Invoked to perform uninstallation tasks.
	 *
	 * @exception com.installshield.product.ProductException	An error occurred during execution.
	 */
	public void uninstall(ProductActionSupport pas) throws ProductException {
		if (!isRPMSupported()) {
			if (useFSIfNoRPM) {
				// the directories go first, so that the files' clean-up of the
				// folders left empty finds them gone
				for (int i = 0; i < directoryActions.size(); i++) {
					RPMCreateDirectory d = 
						(RPMCreateDirectory)directoryActions.elementAt(i);
					d.setParentComponent((ProductComponent)getProductTree().getParent(this));
					d.initialize(getServices());
					d.uninstall(pas); 
				}

				for (int i=0; i<filesActions.size(); i++ ) {
					RPMFiles file = (RPMFiles)filesActions.elementAt(i);
					file.setProductTree(getProductTree());
					file.setParentComponent((ProductComponent)getProductTree().getParent(this));
					file.initialize(getServices());
					file.uninstall(pas);
				}

				return;
			}
			else {
				String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						RPM_NOT_PRESENT_NO_CONTINUE);

				throw new ProductException(
					601,
					errorInfo);	
			}
		}

		uninstallWithRPM(pas);
	}

	private void uninstallWithRPM(ProductActionSupport pas) 
		throws ProductException 
	{
		uninstallWithRPM(pas, this.rpmPackageName);
	}

	private void uninstallWithRPM(ProductActionSupport pas, String rpmPackageName) 
		throws ProductException {
		String tmpFile = "";
		MutableOperationState opState = pas.getOperationState();

		// then, remove the package
		String taskName = LocalizedStringResolver.resolve(
			"com.installshield.product.rpm.i18n.RPMResources",
			UNINSTALLING);

		opState.setStatusDescription(taskName + "...");
		opState.setStatusDetail(resolveString(rpmPackageName));

		// A package that is not installed is not an error here; it only logs a warning.
		if (isRPMPackageInstalled(rpmPackageName)) {
			try {
				// The '_' prefix keeps the variable name from starting with a digit. A UID such as
				// "1a-2b" is exported as _1a_2b=1.
				tmpFile = createRPMUninstallScript(
									"_" + ((Product)getProductTree().getRoot()).getKey().getUID(),
							 			formatRPMUninstallCommand(rpmPackageName));
				// The script path itself is the command handed to sh -c, which is why the script
				// was made executable.
				executeRPM(opState, tmpFile);

				if (rpmExitCode != 0) {
					String errorInfo = rpmStdErr;
					throw new ProductException(
						601,
						errorInfo);
				}

				opState.setStatusDetail("");
			}
			catch (Exception e) {
				String errorInfo = 
						LocalizedStringResolver.resolve(
							"com.installshield.product.rpm.i18n.RPMResources",
							ERROR_UNINSTALLING_RPM, 
								new String[] { rpmPackageName }) +
						":" + CoreFileUtils.systemLF +
						e.getMessage();
				
				pas.logEvent(this, "err", errorInfo);

				throw new ProductException(e);
			}
			finally {
				CoreFileUtils.deleteTempFile(tmpFile);
			}
		}
		else {
			pas.logEvent(this, "wrn", 
				LocalizedStringResolver.resolve(
					"com.installshield.product.rpm.i18n.RPMResources",
					RPM_PACKAGE_NOT_PRESENT,
					new String[] { rpmPackageName }));	
		}
	}

	private void upgradeWithRPM(ProductActionSupport pas) 
		throws ProductException 
	{
		String tmpFile = "";
		InputStream is = null;
		OutputStream os = null;

		MutableOperationState opState = pas.getOperationState();

		try {
			// we actually are going to rely on security service to 
			// determine if we're running as root...
			if (!isUserAdmin()) {
				String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						USER_NOT_ROOT);

				throw new ProductException(
					601,
					errorInfo);
			}
			
			if (!isRPMPackageInstalled(this.rpmPackageName)) {
				//first, extract the *.rpm file from the archive
				opState.setStatusDescription(						
												LocalizedStringResolver.resolve(
													"com.installshield.product.rpm.i18n.RPMResources",UNARCHIVING_RPM)
														+ "...");

				if (getServices().getNormalResource(this.index) == null) {
					String errorInfo = 
						LocalizedStringResolver.resolve(
							"com.installshield.product.rpm.i18n.RPMResources",
							MISSING_RPM_IN_ARCHIVE, 
							new String[] { rpmPackageName });

					throw new ProductException(
						601, 
						errorInfo);
				}

				tmpFile = CoreFileUtils.createTempFile();
				is = getServices().getNormalResource(this.index).openStream();
				os = new BufferedOutputStream(new FileOutputStream(tmpFile));
				CoreFileUtils.copy(is, os);
				is.close();
				os.close();

				// then, upgrade the package
				String taskName = 
					LocalizedStringResolver.resolve(
							"com.installshield.product.rpm.i18n.RPMResources",REPLACING);

				opState.setStatusDescription(taskName + "...");
				opState.setStatusDetail(resolveString(rpmPackageName));

				String cmd = formatRPMInstallCommand(tmpFile, true, this.relocateDirs);
				String tagVariableName = 
					"_" + ((Product)getProductTree().getRoot()).
							getKey().getUID();

				System.out.println("replace command is " + cmd);

				// The upgrade also runs through a script, so the same product variable is exported
				// for it as for an uninstall.
				String script = createRPMUninstallScript(tagVariableName, cmd);
				executeRPM(opState, script);
				CoreFileUtils.deleteTempFile(script);

				if (rpmExitCode != 0) {
					String errorInfo = rpmStdErr;
					throw new ProductException(
						601,
						errorInfo);
				}
			}
			else {
				pas.logEvent(this, "wrn",
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						RPM_PACKAGE_ALREADY_INSTALLED,
						new String[] { rpmPackageName }));
			}

			opState.setStatusDetail("");

			// make sure we don't finish with a status bar short of 100%
			opState.updatePercentComplete(this.timeToInstall, 100 - opState.getUpdateCounter(), 100);
		}
		catch (Exception e) {
			String errorInfo = 
					LocalizedStringResolver.resolve(
						"com.installshield.product.rpm.i18n.RPMResources",
						ERROR_INSTALLING_RPM, 
							new String[] { 
								rpmPackageName }) +
					":" + e.getMessage();
					
			pas.logEvent(this, "err", errorInfo);

			// Unlike installWithRPM, this wraps the exception itself rather than the built
			// message, which is only logged.
			throw new ProductException(601, e);
		}
		finally {
			CoreFileUtils.close(is);
			CoreFileUtils.close(os);
			CoreFileUtils.deleteTempFile(tmpFile);
		}
	}
}
