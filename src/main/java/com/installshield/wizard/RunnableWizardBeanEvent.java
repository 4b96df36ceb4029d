package com.installshield.wizard;

import java.util.EventObject;

/**
 * The state of a running bean changed.
 */
public class RunnableWizardBeanEvent extends EventObject {

    public RunnableWizardBeanEvent(RunnableWizardBean bean) {
        super(bean);
    }

    public RunnableWizardBean getBean() {
        // The source is always the bean given to the constructor, so the cast holds.
        return (RunnableWizardBean) getSource();
    }
}
