package com.installshield.event.ui;

import com.installshield.event.ISContext;
import com.installshield.ui.controls.ISModalDialog;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/**
 * A special subclass of <code>ISContext</code> that represents the dialog that
 * is now open.
 *
 */


public class ISModalDialogContext extends ISContext {
	
	private ISModalDialog isModalDialog = null;
	private Wizard wizard = null;
	
/**
 * Constructor
 *
 * @param wizard The <code>Wizard</code> instance.
 * @param isModalDialog The modal dialog instance that is now open.
 *
 */
public ISModalDialogContext(Wizard wizard, ISModalDialog isModalDialog) {
	// The services come from the dialog, so a null dialog throws NullPointerException before any
	// field is set.
	super(isModalDialog.getWizardServices());
	this.wizard = wizard;
	this.isModalDialog = isModalDialog;
}


/**
 * Gets action's  <code>ISModalDialog</code> object.
 *
 * @return An <code>ISModalDialog</code> object.
 *
 */
public ISModalDialog getISModalDialog() {
	return isModalDialog;
}


/**
 * Gets the wizard available to the action.
 *
 * @return A <code>Wizard</code> instance.
 *
 */
public Wizard getWizard() {
	return wizard;
}


/**
 * Gets the interface that defines a class that implements the user interface for the wizard.
 *
 * @return A <code>WizardUI</code> instance.
 *
 */
public WizardUI getWizardUI() {
	// This is not cached: each call reads the wizard's current UI. A null wizard throws here
	// rather than in the constructor.
	return wizard.getUI();
}


} // class ISModalDialogContext
