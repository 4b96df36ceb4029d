package com.installshield.wizard;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.service.ServiceException;

import java.util.Locale;

/**
 * A user interface a wizard runs in, such as the console or a window.
 */
public interface WizardUI {

    /**
     * Shows the wizard's current bean; returns false when the bean is not a
     * panel of this interface.
     */
    public boolean currentBeanChanged(WizardEvent event);

    public void destroy();

    /**
     * Asks the user for a locale among the available ones.
     */
    public Locale getDefaultLocale(Locale[] available, Locale defaultLocale, Wizard wizard);

    /**
     * The name picks panel impl classes: "console" looks up classes ending in "ConsoleImpl".
     */
    public String getName();

    /**
     * Returns the interface to fall back on when this one cannot run, or null.
     */
    public WizardUI getNextUI(Wizard wizard);

    public void initialize(Wizard wizard);

    /**
     * The two calls bracket a runnable bean's work, started before stopped.
     */
    public void runnableBeanStarted(RunnableWizardBean bean);

    public void runnableBeanStopped(RunnableWizardBean bean);

    public UserInputResponse userInputRequested(UserInputRequest request) throws ServiceException;
}
