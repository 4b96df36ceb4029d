package com.installshield.wizard.service.security;

import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

/**
 * The "securityService" done in Java alone: on Unix the administrator is
 * root; elsewhere it cannot tell, and says no.
 */
public class PureJavaSecurityServiceImpl extends AbstractServiceImplementor implements SecurityServiceImplementor {

    public boolean isCurrentUserAdmin() throws ServiceException {
        // Unix is recognised by its "/" file separator; any other system, or any user name but
        // "root", gives false.
        return System.getProperty("file.separator").equals("/") && "root".equals(System.getProperty("user.name"));
    }
}
