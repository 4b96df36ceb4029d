/*
 * Defines what an implementation of the "systemUtilService" must provide. It declares the same
 * methods, in the same order, as the client interface SystemUtilService, so each client call has a
 * matching implementor method. Its two groups of int constants are the values both sides share:
 * the environment variable types passed as the type argument, and the values
 * getSystemCompatibility returns.
 */
package com.installshield.wizard.service.system;

import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Implementation side of the "systemUtilService": environment variables, startup commands,
 * reboot and logout flags, delete-on-exit, processes and facts about the operating system.
 */
public interface SystemUtilServiceImplementor extends ServiceImplementor {

    /** Environment variable types. */
    public static final int SYSTEM_ENVIRONMENT_VARIABLE = 1;
    /**
     * The types run from 1 to 3 with no 0, so a type argument of 0 matches none of them.
     */
    public static final int LOGIN_ENVIRONMENT_VARIABLE = 2;
    public static final int PROCESS_ENVIRONMENT_VARIABLE = 3;

    /** Values of getSystemCompatibility. */
    public static final int SYSTEM_UNKNOWN = 0;
    /**
     * Any int still at Java's default of 0 compares equal to SYSTEM_UNKNOWN.
     */
    public static final int SYSTEM_PURE_JAVA = 1;
    public static final int SYSTEM_WIN32 = 2;
    public static final int SYSTEM_UNIX = 3;

    public void addSystemStartupCommand(String cmd) throws ServiceException;

    /**
     * type is one of the environment variable type constants above. unAppendEnvironmentVariable,
     * prependEnvironmentVariable and unPrependEnvironmentVariable take the same four parameters in
     * the same order.
     */
    public void appendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    public void deleteDirectoryOnExit(String dir, boolean recurse) throws ServiceException;

    /**
     * This overload, like the two-argument setEnvironmentVariable, takes no type, so the
     * implementation chooses which kind of variable it acts on.
     */
    public void deleteEnvironmentVariable(String name) throws ServiceException;

    public void deleteEnvironmentVariable(String name, int type) throws ServiceException;

    public void deleteFileOnExit(String file) throws ServiceException;

    /**
     * envVariables is a java.util.Properties, so each variable is a string value keyed by its
     * name.
     */
    public void executeProcess(ExecuteProcessSupport eps, Properties envVariables) throws ServiceException;

    public String getEnvironmentVariable(String name) throws ServiceException;

    public Properties getOSProperties() throws ServiceException;

    public String getOSServiceLevel() throws ServiceException;

    public String getPlatformId() throws ServiceException;

    public String getRawEnvironmentVariable(String name, int type) throws ServiceException;

    public boolean getRebootOnExit() throws ServiceException;

    /**
     * This is the only method that declares no ServiceException, so an implementation cannot
     * report a failure here through that checked exception.
     */
    public int getSystemCompatibility();

    public boolean isLogoutRequired() throws ServiceException;

    public boolean isRebootRequired() throws ServiceException;

    public void prependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    public void registerLockedFilesHandler() throws ServiceException;

    public void removeSystemStartupCommand(String cmd) throws ServiceException;

    public void setEnvironmentVariable(String name, String value) throws ServiceException;

    public void setEnvironmentVariable(String name, String value, int type) throws ServiceException;

    public void setLogoutRequired(boolean logout) throws ServiceException;

    public void setRebootOnExit(boolean rebootOnExit) throws ServiceException;

    public void setRebootRequired(boolean reboot) throws ServiceException;

    public Enumeration systemStartupCommands() throws ServiceException;

    public void unAppendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;

    public void unPrependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException;
}
