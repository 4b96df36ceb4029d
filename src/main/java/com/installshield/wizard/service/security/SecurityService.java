package com.installshield.wizard.service.security;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * Client interface of the "securityService"; mirrors SecurityServiceImplementor.
 */
public interface SecurityService extends Service {

    /**
     * Tells whether the user running the wizard administers the machine.
     */
    public boolean isCurrentUserAdmin() throws ServiceException;
}
