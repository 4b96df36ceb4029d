package com.installshield.wizard.service;

/**
 * Gathers the requirements of an install so that the wizard can decide about them; returned by
 * the services' getInstallChecker.
 */
public interface InstallChecker {
}
