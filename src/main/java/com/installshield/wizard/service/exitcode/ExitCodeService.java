package com.installshield.wizard.service.exitcode;

import com.installshield.wizard.service.Service;

/**
 * The "exitCodeService": keeps the exit code of the wizard (-1 while none is recorded) and
 * gives the code the process exits with.
 */
public interface ExitCodeService extends Service {
    public int getExitCode();

    public void setExitCode(int code);

    /**
     * The code the process exits with, which need not equal the value getExitCode returns.
     */
    public int getTranslatedExitCode();
}
