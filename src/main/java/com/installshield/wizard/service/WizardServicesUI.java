package com.installshield.wizard.service;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;

/**
 * The user interface the services ask when they need an answer from the user.
 */
public interface WizardServicesUI {
    /**
     * Returns the user's response to one request, or throws ServiceException instead of answering.
     */
    public UserInputResponse userInputRequested(UserInputRequest request) throws ServiceException;
}
