package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

/**
 * Implementation side of the "securityService": facts about the user running
 * the wizard.
 */
public interface SecurityServiceImplementor extends ServiceImplementor {

    /**
     * True when the user running the wizard administers the machine; SecurityService declares the
     * same method.
     */
    public boolean isCurrentUserAdmin() throws ServiceException;
}
