package com.installshield.wizard;

/**
 * The part of a wizard panel that draws it in one user interface.
 */
public interface WizardPanelImpl {
}
