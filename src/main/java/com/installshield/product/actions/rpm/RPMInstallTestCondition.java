package com.installshield.product.actions.rpm;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.ProcessExec;
import com.installshield.util.ProcessExecException;
import com.installshield.util.ProcessOutputHandler;
import com.installshield.util.StringUtils;
import com.installshield.wizard.WizardBeanCondition;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * If RPM is supported, this WizardBeanCondition tests the product's RPM package
 * with rpm's --test option to determine whether it can be installed, upgraded
 * or erased.  Any problem found is stored in the SUMMARY_KEY variable.
 * <p>
 * Note: for the RPM release, if not otherwise specified, the Release "1" is assumed.
 * <p>
 *
 */


public class RPMInstallTestCondition extends WizardBeanCondition {

	/**
	* The key used to save the summary log for the wizard panel.
	*/
	public static String SUMMARY_KEY = "RPMPackageSummary";

	/**
	* Sequence value for testing an install.
	*/
	public static String INSTALL = "Install";

	/**
	* Sequence value for testing an uninstall.
	*/	  
	public static String UNINSTALL = "Uninstall";

	/**
	 * Both are overwritten by every executeRPM call, so they only describe the most recent rpm
	 * run.
	 */
	private String rpmStdErr, rpmStdOut;	
	private String[] relocateDirs = new String[ 0 ];

	/**
	 * INSTALL is the default; any value other than INSTALL is handled as the uninstall path in
	 * evaluateTrueCondition.
	 */
	private String sequence = RPMInstallTestCondition.INSTALL;
	/**
	 * Starts null; the build hands on the upgrade behavior of the product's RPMOrFiles, which
	 * evaluateTrueCondition calls equals on when an older version is installed.
	 */
	private String upgradeBehavior;
	private boolean failInstallOnAlreadyInstalled = true;

	/**
	 * Selects which normal resource is copied out as the RPM file in testInstallCase and
	 * testUpgradeCase: the build hands on the archive entry of the product's RPMOrFiles.
	 */
	private int index;
 
	/** 
	 * Creates an executable temporary shell script that exports the given
	 * variable and then runs the given command.  Returns the script's path.
	 * <p>
	 */

	private String createRPMUninstallScript( String tagVarName,
											 String command ) throws IOException, Exception {
		String result = null;

		BufferedWriter outWriter = null;
		try {
			// The script is written to a fresh temp file so each test run gets its own script.
			String expectedScriptName = CoreFileUtils.createTempFile();
		 	outWriter = new BufferedWriter( new FileWriter( expectedScriptName ));
			outWriter.write( "#!/bin/sh" );
			outWriter.newLine();
			// The exported variable is set to 1 so the command sees it in its environment while
			// rpm runs; what a shell name cannot hold, such as the '-' of a UID, becomes '_'.
			outWriter.write( "export " + tagVarName.replaceAll( "\\W", "_" ) + "=1" );
			outWriter.newLine();
			outWriter.write( command );
			// Closed here so the content is on disk before chmod and execution; the finally block
			// closes it again if writing failed.
			outWriter.close();
			// The script must be executable because executeRPM runs its path directly as a sh -c
			// command; only its owner may write it.
			CommandUtils.executeCommand( "chmod", new String[]{ "700", expectedScriptName });
			result = expectedScriptName;
		}
		finally {
			if (outWriter != null)
				outWriter.close();
		}		
		return result;
	}


	/**
	* Convenience method overridden from WizardBean.
	*/
	public String defaultName() {
		return "RPMPackagePresentCondition";
	}

	/**
	* Convenience method overridden from WizardBean.
	*/
	public String describe() {
		return "Package must be present.";
	}

	/** 
	 * Overridden from WizardBeanCondition.  Returns true if the test
	 * uncovers a problem.  The test is run differently depending on
	 * what the current sequence is, if it's an install or an uninstall.
	 * <p>
	 */

	public boolean evaluateTrueCondition() {
		String errMsg = "";
		ProductService productServices = null;

		try {
			if (isRPMSupported()) {
				productServices = (ProductService) getWizardBean().getServices().getService( "productService" );	

				String productName = (String) productServices.getProductBeanProperty( "/product.xml", null, "displayName" );
				SoftwareObjectKey productKey = (SoftwareObjectKey) productServices.getProductBeanProperty( "/product.xml", null, "key" );
				
				// Built as name-version-release, e.g. "Foo" with version 2.1.0 and no update gives
				// "Foo-2.1.0-1".
				String rpmPackageName = productName + "-" + formatVersion( productKey.getVersion()) + "-" + formatRelease( productKey.getVersion().getUpdate());
				if (sequence.equals( INSTALL )) {
					boolean packageInstalledAlready = isRPMPackageInstalled( rpmPackageName );
					// An installed package fails the condition only when
					// failInstallOnAlreadyInstalled is true; otherwise it counts as no problem.
					if (packageInstalledAlready && failInstallOnAlreadyInstalled) {
						getWizardBean().getWizard().getServices().getISDatabase().setVariableValue( SUMMARY_KEY, "RPM Package " + rpmPackageName + " is already present." );
						return true;
					}
					else if (packageInstalledAlready && !failInstallOnAlreadyInstalled)
						return false;
					else {
						// handle upgrading behavior
						String oldPackageName = queryRPMPackageInstalled( productName );
						String oldVersion = "";
						// rpm -q output containing "not installed" means no older version was
						// found, so a plain install test follows.
						if (oldPackageName.indexOf( "not installed" ) == -1) {
							// we determined there's an old version of the RPM product installed
							// now ask if it should be upgraded or not
							
							if (upgradeBehavior.equals( "Erase, Install" )) {
								// The install is tested only if the erase test of the old package
								// finds no problem.
								if (!testUninstallCase( oldPackageName, productKey )) {
									return testInstallCase( rpmPackageName );
								}
								else
									return true;
							}
							else
								return testUpgradeCase( rpmPackageName, productKey );
						}
						else
							return testInstallCase( rpmPackageName );
					}
				}
				else {
					// see if the RPM product is installed
					if (isRPMPackageInstalled( rpmPackageName )) {
						// The uninstall sequence only tests when this exact package is installed;
						// otherwise it falls through to false.
						return testUninstallCase( rpmPackageName, productKey );
					}
				}	
			}
			else {
				// RPM support is not detected
				// assume RPM support was not configured and return false for no error
				return false;
			}
		}
		catch( Exception e ) {
			// Any failure is printed and the condition returns false, meaning no problem is
			// reported.
			e.printStackTrace();
		}

		return false;
	}		  


	/**
	* Runs the given command through sh and keeps its trimmed stdout and stderr.
	*/
	private void executeRPM( String command ) throws ProcessExecException {
		ByteArrayOutputStream errOut = new ByteArrayOutputStream();
		ByteArrayOutputStream stdOut = new ByteArrayOutputStream();

		// Setting the is.debug system property to any value turns on the command trace.
		if (System.getProperty( "is.debug" ) != null)
			System.out.println( "Executing RPM command: " + command );

		// Run through sh -c so the quoted file path or script path in the command is parsed by the
		// shell.
		ProcessExec exec = new ProcessExec( "sh", new String[]{ "-c", command });
		exec.setProcessOutputHandler( new RPMOutputHandler( stdOut, errOut ));
		exec.executeProcess();

		try {
			errOut.close();
			stdOut.close();
		} catch( IOException e ) {
		}	
		// Trimmed so that whitespace-only error output counts as empty in the length checks.
		rpmStdErr = errOut.toString().trim();
		rpmStdOut = stdOut.toString().trim();
	}

	/**
	* Assembles the RPM test command string.
	*/
	private String formatRPMInstallCommand( String filePath, boolean upgrade ) {
		String result = null;

		// Returns null when the file does not exist, so callers get a null command.
		if (new File( filePath ).exists()) {
			StringBuffer buf = new StringBuffer();
			buf.append( "rpm" );
			if (upgrade)
				buf.append( " -Uv --test " );
			else
				buf.append( " -iv --test " );
			// The path is quoted so paths containing spaces stay one argument.
			buf.append( '"' + filePath + '"' );		
			result = buf.toString();
		}
		return result;
	}

	private String formatRPMUninstallCommand( String package_name ) {
		String result = null;

		if (package_name != null) {
			String properPackageName = package_name;
			// Names with whitespace get an extra pair of quotes before the outer quotes are added.
			if (StringUtils.containsWhitespace( package_name ))
				properPackageName = '"' + package_name + '"';

			StringBuffer buf = new StringBuffer();
			buf.append( "rpm" );
			buf.append( " -ev --test " );
			buf.append( '"' + properPackageName + '"' );

			result = buf.toString();
		}
		return result;
	}

	private String formatRelease( String update_rev ) {
		// Null or empty update revisions fall back to release "1".
		if (update_rev != null && update_rev.length() > 0)
			return update_rev;
		else
			return "1";
	}

	/**
	* Convenience method to assemble a version string.
	*/
	private String formatVersion( SoftwareVersion vers ) {
		StringBuffer buf = new StringBuffer();
		buf.append( vers.getMajor());
		// Maintenance is added only when minor is present, so 3 with empty minor gives "3" and
		// 3.2.5 gives "3.2.5".
		if (vers.getMinor().length() > 0) {
			buf.append( "." ).append( vers.getMinor());
			if (vers.getMaintenance().length() > 0)
				buf.append( "." ).append( vers.getMaintenance());
		}

		return buf.toString();
	}


	public boolean getFailInstallOnAlreadyInstalled() {
		return failInstallOnAlreadyInstalled;
	}

	public int getIndex() {
		return index;
	}

	public String getSequence() {
		return sequence;
	}

	/**
	* Returns the upgrade behavior.  With "Erase, Install" an erase of the old package
	* is tested before the install; any other value tests an upgrade.
	* <p>
	*/
	public String getUpgradeBehavior() {
		return upgradeBehavior;
	}

	
	/**
	* Returns true if "rpm -q" reports the given package as installed.
	*/

	private boolean isRPMPackageInstalled( String rpmPackageName ) throws ProcessExecException {
		String result = "";
		String command = "rpm -q \"" + rpmPackageName + '"';

		if (System.getProperty( "is.debug" ) != null)
			System.out.println( "Querying for RPM package using command: " + command );
		try {
			CommandResult cr = CommandUtils.executeCommand( "sh", new String[]{ "-c", command });
			result = cr.getStdout();
		}
		catch( Exception e ) {
			throw new ProcessExecException( e );
		}

		// Installed means stdout begins with the full package name; any other output, such as a
		// not-installed message, gives false.
		return result.startsWith( rpmPackageName );
	}


	/**
	* Invokes "rpm --version" to see if RPM is supported or not.
	*/
	
	private boolean isRPMSupported() {
	
		CommandResult result = null;
		boolean rpmSupported = false;
		try {
			result = CommandUtils.executeCommand( "sh", new String[]{ "-c", "rpm --version" });
			// Supported only when "rpm --version" prints something; an exception or empty output
			// means unsupported.
			rpmSupported = (result.getStdout() != null && result.getStdout().length() > 0);
		}
		catch( Exception e ) {
			rpmSupported = false;
		}
		return rpmSupported;
	}

	/**
	* Finds out which packages need to be installed.  Skips the three leading words
	* of rpm's failed dependency message and then reads entries of the form
	* "required-package ... packageName", or ending with the needing package in another
	* form after "by", returning each required package.
	*/

	private String[] parseForRequiredPackages( String failedDeps, String packageName ) {

		Vector requiredPkgs = new Vector();
		// Needs at least three tokens; fewer make nextToken throw NoSuchElementException.
		StringTokenizer tokens = new StringTokenizer( failedDeps, " \n\t", false );
		tokens.nextToken();
		tokens.nextToken();
		tokens.nextToken();
		while (tokens.hasMoreTokens()) {
			// The first token of each entry is kept as the required package name.
			requiredPkgs.add( tokens.nextToken());
			// Each entry ends with the packageName and its architecture, or with the needing package
			// in another form, such as one with an epoch, named after "by".
			String before = "", token = "";
			while (tokens.hasMoreTokens() && !token.startsWith( packageName ) && !before.equals( "by" )) {
				before = token;
				token = tokens.nextToken();
			}
		}

		String[] array = new String[ requiredPkgs.size() ];
		requiredPkgs.copyInto( array );
		return array;
	}

	/**
	* Returns the trimmed output of "rpm -q" for the given package.
	*/

	private String queryRPMPackageInstalled( String packageName ) throws ProcessExecException {
		String result = "";
		String command = "rpm -q \"" + packageName + '"';

		if (System.getProperty( "is.debug" ) != null)
			System.out.println( "Querying for RPM package using command: " + command );
		try {
			CommandResult cr = CommandUtils.executeCommand( "sh", new String[]{ "-c", command });
			result = cr.getStdout();
		}
		catch( Exception e ) {
			throw new ProcessExecException( e );
		}

		// The output is trimmed, so a match on "not installed" by the caller is unaffected by
		// surrounding whitespace.
		return result.trim();
	}

	/**
	* Sets whether an already installed package counts as a failure.
	*/
	public void setFailInstallOnAlreadyInstalled( boolean failInstall ) {
		failInstallOnAlreadyInstalled = failInstall;
	}

	public void setIndex( int i ) {
		index = i;
	}

	public void setSequence( String sequence ) {
		this.sequence = sequence;
	}

	public void setUpgradeBehavior( String behavior ) {
		upgradeBehavior = behavior;
	}

	/**
	* Copies the RPM file to a temporary file and tests installing it.
	*/

	private boolean testInstallCase( String rpmPackageName ) throws Exception {

		InputStream in = null;
		OutputStream out = null;

		// copy the RPM resource to a temporary file
		String tmpFile = CoreFileUtils.createTempFile();
		in = getWizardBean().getServices().getNormalResource( index ).openStream();
		out = new BufferedOutputStream( new FileOutputStream( tmpFile ));
		// The streams are closed before rpm reads the file so the copy is fully written.
		CoreFileUtils.copy( in, out );
		in.close();
		out.close();

		String command = formatRPMInstallCommand( tmpFile, false );
		if (System.getProperty( "is.debug" ) != null)
			System.out.println( "testing install case with " + command );
		executeRPM( command );

		// Empty stderr or an "already installed" message counts as no problem.
		if (rpmStdErr.length() != 0 && !(rpmStdErr.indexOf( "already installed" ) != -1)) {
			// Dependency failures are checked in upper case so either spelling of the rpm message
			// matches.
			if (rpmStdErr.toUpperCase().indexOf( "FAILED DEPENDENCY:" ) != -1 || rpmStdErr.toUpperCase().indexOf( "FAILED DEPENDENCIES:" ) != -1) {
				// determine if the error message is permissible
				String[] required_packages = null;
				RequiredAssembly[] assemblies = ((ProductService) getWizardBean().getServices().getService( "productService" )).getRequiredAssemblies( "/product.xml" );
				if (System.getProperty( "is.debug" ) != null)
					System.out.println( "found " + assemblies.length + " assemblies in the product tree" );		  
				required_packages = parseForRequiredPackages( rpmStdErr, rpmPackageName );
				for (int i=0; i < required_packages.length; ++i) {
					// see if the required assembly exists in the install set
					boolean found = false;
					for (int j=0; j < assemblies.length; ++j) {
						// Each assembly is formatted the same way as the product package name so
						// the strings can be compared directly.
						String comparedVal = assemblies[ j ].getDisplayName() + "-" + formatVersion( assemblies[ j ].getVersion()) + "-" + formatRelease( assemblies[ j ].getVersion().getUpdate());
						if (System.getProperty( "is.debug" ) != null)
							System.out.println( "comparing " + comparedVal + " to " + required_packages[ i ] );
						if (comparedVal.equals( required_packages[ i ] ))
						found = true;
					}
					// The first required package missing from the install set's assemblies is
					// reported and the test fails.
					if (!found) {
						getWizardBean().getWizard().getServices().getISDatabase().setVariableValue( SUMMARY_KEY, "RPM Test Failed: Failed dependency: " + required_packages[ i ] + " is needed by " + rpmPackageName );
						return true;
					}
				}
				// All missing dependencies are supplied by the product's own assemblies, so the
				// failure is permitted.
				return false;
			}
			else {
				getWizardBean().getWizard().getServices().getISDatabase().setVariableValue( SUMMARY_KEY, "RPM Test Failed: " + rpmStdErr );
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	* Tests erasing the given package through a temporary script.
	*/

	private boolean testUninstallCase( String package_name, SoftwareObjectKey productKey ) throws Exception {

		// The variable name is the product UID with a leading underscore, so it starts with a
		// non-digit as a shell variable name must.
		String tagVariableName = "_" + productKey.getUID();
		String command = formatRPMUninstallCommand( package_name );
		String scriptFilename = createRPMUninstallScript( tagVariableName, command );

		if (System.getProperty( "is.debug" ) != null)
			System.out.println( "testing uninstall case with " + command );

		// The script path itself is the command, so the exported variable is set before rpm -e
		// runs.
		executeRPM( scriptFilename );

		// Any output on stderr from the erase test counts as a failure and is saved as the
		// summary.
		if (rpmStdErr.length() != 0) {
			getWizardBean().getWizard().getServices().getISDatabase().setVariableValue( SUMMARY_KEY, "RPM Test Failed: " + rpmStdErr );
			return true;
		}
		return false;
	
	}


	/**
	* Copies the RPM file to a temporary file and tests upgrading to it through a temporary script.
	*/

	private boolean testUpgradeCase( String package_name, SoftwareObjectKey productKey ) throws Exception {

		InputStream in = null;
		OutputStream out = null;

		// copy the RPM resource to a temporary file
		String tmpFile = CoreFileUtils.createTempFile();
		in = getWizardBean().getServices().getNormalResource( index ).openStream();
		out = new BufferedOutputStream( new FileOutputStream( tmpFile ));
		CoreFileUtils.copy( in, out );
		in.close();
		out.close();

		// do upgrade case
		String tagVariableName = "_" + productKey.getUID();
		// The upgrade test also runs through a script so the product's tag variable is exported
		// for rpm.
		String command = createRPMUninstallScript( tagVariableName, formatRPMInstallCommand( tmpFile, true ));
		executeRPM( command );
		// As with install, an "already installed" message on stderr is not treated as a failure.
		if (rpmStdErr.length() != 0 && !(rpmStdErr.indexOf( "already installed" ) != -1)) {
			getWizardBean().getWizard().getServices().getISDatabase().setVariableValue( SUMMARY_KEY, "RPM Test Failed: " + rpmStdErr );
			return true;
		}
		else {
			return false;
		}
	}

	/**
	* Collects the process output and error output into the given streams.
	*/
	private class RPMOutputHandler implements ProcessOutputHandler {

		private ByteArrayOutputStream errOutStream = null;
		private ByteArrayOutputStream stdOutStream = null;

		RPMOutputHandler( ByteArrayOutputStream stdOutStream, ByteArrayOutputStream errOutStream ) {
			this.stdOutStream = stdOutStream;
			this.errOutStream = errOutStream;
		}

		public void processErrorData( InputStream in ) {
			if (errOutStream != null)
				writeData( in, errOutStream );	
		}
		public void processOutputData( InputStream in ) {
			if (stdOutStream != null)
				writeData( in, stdOutStream );
		}

		/**
		 * Copies in 1024-byte blocks until end of stream; an IOException stops the copy and keeps
		 * what was read so far.
		 */
		private void writeData( InputStream in, ByteArrayOutputStream out ) {
			int count;
			byte[] data = new byte[ 1024 ];
			try {
				while ((count = in.read( data, 0, data.length )) != -1) {
					if (out != null)
						out.write( data, 0, count );	
				}
				out.flush();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
	}


}
