package com.installshield.wizard;

/**
 * An object that puts what it needs at run time into an archive being built.
 */
public interface WizardBuilder {
    /**
     * Called while the archive is built, not while the wizard runs.
     */
    public void build(WizardBuilderSupport support);
}
