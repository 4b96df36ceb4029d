/*
 * Lets a wizard run with no person at the console. It prints the current bean when that bean is a
 * panel, takes the last locale offered, answers every input request with its default response, and
 * returns null when asked for a next interface.
 */
package com.installshield.wizard;

import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;

import java.util.Locale;

/**
 * A user interface for tests: prints each panel it is handed and picks the
 * last locale offered.
 */
public class TestUI implements WizardUI {
    private Wizard wizard;

    public boolean currentBeanChanged(WizardEvent event) {
        WizardBean bean = event.getWizard().getCurrentBean();
        // Any other bean prints nothing and returns false. A panel prints as "panel welcome: Hello
        // ...", with its help string resolved by the bean.
        if (!(bean instanceof WizardPanel))
            return false;
        System.out.println("panel " + bean.getBeanId() + ": " + bean.resolveString(((WizardPanel) bean).getHelpString()));
        return true;
    }

    public void destroy() {
    }

    public Locale getDefaultLocale(Locale[] available, Locale defaultLocale, Wizard wizard) {
        // The default locale is ignored: offered {en, fr}, French is chosen, which is what
        // WizardLocaleTest expects when the wizard prompts.
        return available[available.length - 1];
    }

    public String getName() {
        return "test";
    }

    public WizardUI getNextUI(Wizard wizard) {
        return null;
    }

    public void initialize(Wizard wizard) {
        this.wizard = wizard;
    }

    public void runnableBeanStarted(RunnableWizardBean bean) {
    }

    public void runnableBeanStopped(RunnableWizardBean bean) {
    }

    public UserInputResponse userInputRequested(UserInputRequest request) {
        UserInputResponse response = new UserInputResponse();
        response.setResponse(request.getDefaultResponse());
        return response;
    }
}
