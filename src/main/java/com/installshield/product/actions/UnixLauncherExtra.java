package com.installshield.product.actions;

import com.installshield.util.jvm.LaunchScript;
import com.installshield.wizard.platform.common.distribution.ShellScriptLaunchScript;

/**
 * Launcher settings for Unix platforms (platform id "unix"): the launcher is
 * a shell script, the template launcher.sh followed by the launcher entries,
 * that starts the application through the Launch function a
 * ShellScriptLaunchScript writes.
 */
public class UnixLauncherExtra extends LauncherExtra {

    public UnixLauncherExtra() {
    }

    public LaunchScript createLaunchScript() {
        // A new script object on each call.
        return new ShellScriptLaunchScript();
    }

    protected String getPlatformIdImpl() {
        return "unix";
    }

    protected String getPlatformLauncherResource() {
        // Classpath resource path, '/'-separated, of the template the launcher starts with.
        return "com/installshield/wizard/platform/common/distribution/launcher.sh";
    }

    protected String getVerifyClassResource() {
        return "JVMVerify.class";
    }
}
