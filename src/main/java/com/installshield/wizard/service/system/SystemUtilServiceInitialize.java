package com.installshield.wizard.service.system;

import com.installshield.wizard.StartupBean;
import com.installshield.wizard.Wizard;

/**
 * Startup bean that registers the system utility service as the handler of
 * the temporary files that could not be deleted, so they are deleted when
 * the wizard ends.
 */
public class SystemUtilServiceInitialize extends StartupBean {

    public void execute(Wizard wizard) {
        try {
            ((SystemUtilService) wizard.getServices().getService("systemUtilService")).registerLockedFilesHandler();
        } catch (Exception e) {
            // Any failure, including a failed cast or a missing service, is logged as a warning
            // and does not stop the wizard.
            wizard.getServices().logEvent(this, "wrn", e);
        }
    }
}
