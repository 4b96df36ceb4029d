package com.installshield.product.actions;

import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.jvm.Instructions;
import com.installshield.util.jvm.LaunchScript;
import com.installshield.util.jvm.LauncherWriter;

/**
 * Per-platform launcher settings. Subclasses supply the platform id and the resources for the stub
 * and verify class, and may override the factories and the instruction layout.
 */
public abstract class LauncherExtra implements PropertyAccessible {
	// Platform-specific launcher properties

    // The relative or absolute path of the target file
    private String fileName = "";

    // boolean value that indicates whether to show the console (if applicable)
    private boolean showConsole = false;

    // Indicates for how long the launcher UI should appear before giving way to the main
    // class
    private int launcherUIDisplayTime = 0;

	// Message to display when JVM is not found
	private String jvmNotFoundMessage = "No Java Runtime Environment(JRE) was found on this system.";

    /**
     * The default returns the value unchanged, so subclasses can add platform-specific handling.
     */
    protected String addISMPSystemPropertyMacro(String propName, String propVal) {
        return propVal;
    }

    /**
     * Writes instructions that verify the JVM at launchIndex and launch it. If that check fails,
     * they search for a JVM and launch the one found; if none is found, nothing is launched.
     */
    protected void configureInstructions(Instructions instructions, int launchTime, int launchIndex) {
        // set an appropriate description for this instruction file
        instructions.add("DESC: Launch Product");

        instructions.add("INSTRUCTIONS:");

        // add instructions to load ISMP UI
        instructions.add(instructions.createInitializeUICommand());

        // add instructions to access JVM
        instructions.add(
           instructions.createVerifyCommand(
              (launchTime == 0 ? "0" : "1"), 
              "0", 
              String.valueOf(launchIndex)
           )
        );

        // launch with the verified JVM, otherwise search for a JVM and launch with that
        instructions.add( instructions.createIfExpression("@N1@", "DO_LAUNCH") );
        instructions.add(instructions.createILaunchCommand(
           String.valueOf(launchIndex), 
           String.valueOf(launchTime) )
        );
        instructions.add( instructions.createElseExpression("DO_LAUNCH") );
        instructions.add(instructions.createFindJVMCommand("1","1"));
        instructions.add( instructions.createIfExpression("@N1@", "DO_LAUNCH2") );
        instructions.add(instructions.createLaunchCommand( 
           "@S2@",
           String.valueOf(launchTime) 
        ));
        // The else branch is empty on purpose, so when no JVM is found nothing is launched.
        instructions.add( instructions.createElseExpression("DO_LAUNCH2") );
        instructions.add( instructions.createEndIfExpression("DO_LAUNCH2") );
        instructions.add( instructions.createEndIfExpression("DO_LAUNCH") );

        // terminate the instructions
        instructions.add("/:");
    }

    public Instructions createInstructions() {
        return new Instructions();
    }

	public LaunchScript createLaunchScript() {
		return new LaunchScript();
	}

    public LauncherWriter createLauncherWriter() {
        return new LauncherWriter();
    }
    
    public String getDefaultLauncherExtension() {
        return "";
    }

	/**
	 * Returns the file name installed by this extra.
	 */
    public String getFileName() {
        return fileName;
    }

	/**
	 * Returns the message to display when no JVM is found.
	 */
    public String getJvmNotFoundMessage() {
        return jvmNotFoundMessage;
    }

	/**
	 * Returns how long the launcher UI should appear.
	 */
    public int getLauncherUIDisplayTime() {
        return launcherUIDisplayTime;
    }

    /**
     * Final, so every caller gets the subclass's id through one entry point. Launcher matches
     * extras against the JVM service platform id through this method.
     */
    public final String getPlatformId() {
       return getPlatformIdImpl();
	}

    protected abstract String getPlatformIdImpl();

    protected abstract String getPlatformLauncherResource();

	/**
	 * Returns whether the console should be visible, if applicable.
	 */
    public boolean getShowConsole() {
        return showConsole;
    }

    protected abstract String getVerifyClassResource();

	/**
	 * Sets the file name installed by this extra.
	 * @param filename relative or absolute path of the file to install -- if relative, it is made relative to the installation directory
   by prepending the installation directory
	 */
    public void setFileName(String filename) {
        fileName = filename;
    }

	/**
	 * Sets the message to display when no JVM is found.
	 */
    public void setJvmNotFoundMessage(String message) {
        jvmNotFoundMessage = message;
    }

	/**
	 * Sets how long the launcher UI should appear.
	 */
    public void setLauncherUIDisplayTime(int time) {
        launcherUIDisplayTime = time;
    }

	/**
	 * Set whether the console should be visible, if applicable.
	 */
    public void setShowConsole(boolean visible) {
        showConsole = visible;
    }

}
