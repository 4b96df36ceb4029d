package com.installshield.wizard;

/**
 * Walks the beans of a wizard tree between two marker beans.
 */
public interface WizardTreeIterator {
    public WizardBean begin();

    public WizardBean end();

    /**
     * Returns end() after the last bean; getPrevious walks back toward begin().
     */
    public WizardBean getNext(WizardBean bean);

    public WizardBean getPrevious(WizardBean bean);
}
