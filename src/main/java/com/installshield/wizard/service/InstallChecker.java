package com.installshield.wizard.service;

import java.util.Properties;

/**
 * Gathers the requirements of an install so that the wizard can decide about them; returned by
 * the services' getInstallChecker. Checks are named; a check the user overrides counts as
 * passed.
 */
public interface InstallChecker {

    /**
     * The names of the checks for a goal of a product (e.g. "ifInstalling").
     */
    public String[] getCheckNames(String productName, String goal) throws ServiceException;

    /**
     * Runs checks; the result holds "true" or "false" under each check's name, and under
     * "passed" whether all passed.
     */
    public Properties executeChecks(String productName, String[] checkNames, String goal) throws ServiceException;

    /**
     * This takes the same product and check names as executeChecks; the overridden checks then
     * count as passed.
     */
    public void overrideChecks(String productName, String[] checkNames) throws ServiceException;
}
