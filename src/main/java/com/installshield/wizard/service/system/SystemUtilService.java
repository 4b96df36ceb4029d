/*
 * Declares what wizard code calls on the "systemUtilService". Callers look it up by that name in
 * the wizard's services and cast it, as SystemUtilServiceInitialize does before it calls
 * registerLockedFilesHandler. Every method except getSystemCompatibility declares
 * ServiceException, so callers must catch it; the startup bean logs a failure as a warning and
 * carries on.
 */
package com.installshield.wizard.service.system;

import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Client interface of the "systemUtilService"; mirrors SystemUtilServiceImplementor, whose
 * constants give the environment variable types and system compatibility values.
 */
public interface SystemUtilService extends Service {

    public void addSystemStartupCommand(String cmd) throws ServiceException;

    /**
     * The int type takes one of SystemUtilServiceImplementor's environment variable type
     * constants, 1 to 3. unAppendEnvironmentVariable takes the same four arguments in the same
     * order.
     */
    public void appendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    public void deleteDirectoryOnExit(String dir, boolean recurse) throws ServiceException;

    public void deleteEnvironmentVariable(String name) throws ServiceException;

    public void deleteEnvironmentVariable(String name, int type) throws ServiceException;

    public void deleteFileOnExit(String file) throws ServiceException;

    public void executeProcess(ExecuteProcessSupport eps, Properties envVariables) throws ServiceException;

    public String getEnvironmentVariable(String name) throws ServiceException;

    public Properties getOSProperties() throws ServiceException;

    public String getOSServiceLevel() throws ServiceException;

    public String getPlatformId() throws ServiceException;

    public String getRawEnvironmentVariable(String name, int type) throws ServiceException;

    public boolean getRebootOnExit() throws ServiceException;

    /**
     * Compare the result with SystemUtilServiceImplementor's constants, for example SYSTEM_UNIX
     * (3), rather than with raw numbers.
     */
    public int getSystemCompatibility();

    public boolean isLogoutRequired() throws ServiceException;

    public boolean isRebootRequired() throws ServiceException;

    public void prependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    /**
     * SystemUtilServiceInitialize calls this once when the wizard starts; any exception is only
     * logged, so the wizard goes on without the handler.
     */
    public void registerLockedFilesHandler() throws ServiceException;

    public void removeSystemStartupCommand(String cmd) throws ServiceException;

    public void setEnvironmentVariable(String name, String value) throws ServiceException;

    public void setEnvironmentVariable(String name, String value, int type) throws ServiceException;

    public void setLogoutRequired(boolean logout) throws ServiceException;

    public void setRebootOnExit(boolean rebootOnExit) throws ServiceException;

    public void setRebootRequired(boolean reboot) throws ServiceException;

    /**
     * Lists the commands added by addSystemStartupCommand and not yet removed by
     * removeSystemStartupCommand.
     */
    public Enumeration systemStartupCommands() throws ServiceException;

    public void unAppendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    public void unPrependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;
}
