package com.installshield.ui.controls;

import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for containers whose controls are built from an ISContainerDef. Controls are registered by
 * definition name, so two controls with the same name cannot both be found through getControl.
 * Equality and hashCode both come from the ISContainerDef.
 */
public abstract class DefaultISContainer implements ISContainer {

	public static final String PANEL_TYPE = "Dialog";
	public static final String FRAME_TYPE = "Frame";
	public static final String MODAL_DIALOG_TYPE = "ModalDialog";
	private static String SWING_INTERFACE = "swing";

	private ISDatabaseDef isDbDef = null;
	private ISContainerDef container;
	private Vector listeners = new Vector();
	private Hashtable controlMap = new Hashtable();

	protected WizardServices wizardServices = null;
	protected Wizard wizard = null;

	public DefaultISContainer( Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISContainerDef container ) {
		this.isDbDef = isDbDef;
		this.container = container;
		this.wizard = wizard;
		this.wizardServices = wizardServices;
	}

	/**
	 * Builds the runtime control for one definition. The implementation class is looked up by the
	 * definition's own class name and the swing interface. The "ISBranding" type instead uses the
	 * subclass-supplied class from getISBrandingClass.
	 */
	protected ISControl createControl( ISDatabaseDef database, ISControlDef controlDef ) { 
		ISControl control = (ISControl)controlMap.get( controlDef.getName() );
		if ( control == null ) {
			String controlClassName = null;
			if ( controlDef.getType().equals( "ISBranding" ) ) {
				controlClassName = getISBrandingClass();
			}
			else {
				// The key is the definition object's Java class name, not its type string, so each
				// definition class maps to one runtime class.
				controlClassName = database.getRTControlClass( controlDef.getClass().getName(), SWING_INTERFACE );
			}
			try {
				// Instantiated reflectively, so the class needs a public no-argument constructor
				// and must implement ISControl.
				control = (ISControl)Class.forName( controlClassName ).newInstance();
				// Wizard and services are set before create and init, so both are already
				// available when those methods run.
				control.setWizard( wizard );
				control.setWizardServices( wizardServices );
				control.create( database, controlDef, this );
				control.init();
				// Registered under the definition name, which is the key getControl and
				// getControls use later.
				controlMap.put( controlDef.getName(), control );
			}
			catch( Exception e ) {
				e.printStackTrace();
				control = null;
			}
		}
		return control;
	}
	
	/**
	 * Create controls for this Panel
	 * 
	 * @return ISControl[]	Controls for this panel
	 */
	protected ISControl[] createControls() {
		return createControls( isDbDef, container.getControls() );
	}

	/**
	 * Initializes controls for a given ISDatabaseDef v. the control definition.
	 * 
	 * @param database	The database definition
	 * 
	 * @return ISControl[]	Controls
	 */
	protected ISControl[] createControls( ISDatabaseDef database, ISControlDef[] controlDefs ) {
		// The result has one slot per definition and keeps the same order, including null slots
		// for controls that failed.
		ISControl[] controls = new ISControl[controlDefs.length];
		for (int i = 0; i < controlDefs.length; i++) {
			controls[i] = createControl( database, controlDefs[i] );
		}
		return controls;
	}

	/**
	 * Tests this object for equality with the specified object.
	 *
	 * @param	other	The object to test.
	 *
	 * @return	If the specified object is of the same class as this container and its underlying
	 *			ISContainerDef equals this object's ISContainerDef, <code>true</code> is 
	 * 			returned; otherwise <code>false</code> is returned.
	 */
	public boolean equals( Object other ) {
		boolean same = false;

		// Requires the exact same runtime class, so instances of two different subclasses are
		// never equal even with the same definition.
		if ( other != null && other.getClass() == this.getClass() ) {
			DefaultISContainer otherPanel = (DefaultISContainer)other;
			same = otherPanel.container.equals( this.container );
		}

		return same;
	}

	/**
	 * Fires a property change event to all listeners to this panel.
	 *
	 * @param propertyName		The name of the property that has changed.
	 * @param oldValue			The old value of the property.
	 * @param newValue			The new value of the property.
	 */
	protected void firePropertyChange( String propertyName, Object oldValue, Object newValue ) {
		// newValue must not be null, or this throws NullPointerException. Equal old and new values
		// fire nothing.
		if ( !newValue.equals( oldValue ) ) {
			PropertyChangeEvent event = new PropertyChangeEvent( this, propertyName, oldValue, newValue );
			// Listeners are notified in the order they sit in the list, all with the same event
			// object.
			for ( int i = 0; i < listeners.size(); i++ ) {
				PropertyChangeListener listener = (PropertyChangeListener)listeners.elementAt( i );
				listener.propertyChange( event );
			}
		}
	}

	/**
	 * Gets the background color for this panel.
	 *
	 * @return	The background color.
	 */
	public abstract Color getBackgroundColor();

	/**
	 * Gets the browseControl with the specified name from this panel, if it is a
	 * browseControl.
	 *
	 * @param		name	The name of the browseControl control.
	 *
	 * @return		The ISbrowseControl control, or <code>null</null> if no such control
	 *				was found on this panel.
	 */
	public ISBrowseControl getBrowseControl(String name){
		ISBrowseControl browseControl = null;

		// A control that exists under this name but has another type gives null instead of an
		// exception. A missing name also gives null, because casting null succeeds.
		try {
			browseControl = (ISBrowseControl)getControl(name);
		}
		catch ( ClassCastException e ){
		}
		return browseControl;
	}

	/**
	 * Gets the button with the specified name from this panel, if it is a button.
	 *
	 * @param		name	The name of the button.
	 *
	 * @return		The button, or <code>null</null> if no such button was found
	 *				on the panel.
	 */
	public ISButton getButton( String name ) {
		ISButton button = null;

		try {
			button = (ISButton)getControl( name );
		}
		catch ( ClassCastException e ) { 
		}

		return button;
	}

	/**
	 * Gets the check box control associated with the specified name.
	 *
	 * @param		name	The name of the check box control.
	 *
	 * @return		The ISCheckBox, or <code>null</null> if no such control
	 *				was found on the panel.
	 */
	public ISCheckBox getCheckBoxControl( String name ) {
		ISCheckBox checkBoxControl = null;

		try {
			checkBoxControl = (ISCheckBox)getControl( name );
		}
		catch ( ClassCastException e ){
		}
		return checkBoxControl;
	}

	/**
	 * Gets the combo box control associated with the specified name.
	 *
	 * @param		name	The name of the combo box control.
	 *
	 * @return		The ISComboBoxControl, or <code>null</null> if no such control
	 *				was found on the panel.
	 */
	public ISComboBox getComboBoxControl( String name ) {
		ISComboBox comboBoxControl = null;

		try {
			comboBoxControl = (ISComboBox)getControl( name );
		}
		catch ( ClassCastException e ){
		}
		return comboBoxControl;
	}

	/**
	 * Gets this panel's ISContainerDef.
	 *
	 * @return		This panel's ISContainerDef object.
	 */
	public ISContainerDef getContainerDefinition() {
		return container;
	}

	/**
	 * Gets the control with the specified name from this panel, if it is a
	 * control.
	 *
	 * @param		name	The name of the control.
	 *
	 * @return		The control, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISControl getControl(String name) {

		ISControl control = null;
		// Unknown names, including names of controls that failed to build, return null.
		if ( controlMap.containsKey( name ) ) {
			control = (ISControl)controlMap.get( name );
		}
		return control;
	}

	/**
	 * Retrieves the controls attached to this panel.
	 *
	 * @return		A list of the ISControls instances attached to this panel.
	 */
	public ISControl[] getControls() {

		// Returns one entry per definition, in definition order. An entry is null when no control
		// is registered under that definition's name, so callers must check each element.
		ISControlDef[] controlDefs = container.getControls();
		Vector controlList = new Vector();
		for ( int i=0; i<controlDefs.length;i++ ) {
			controlList.add( getControl( controlDefs[i].getName() ) );
		}

		ISControl[] controls = new ISControl[controlList.size()];
		controlList.copyInto(controls);

		return controls;
	}

	/**
	 * Gets the default button for this panel.
	 *
	 * @return		The panel's default button, or <code>null</code> if none is defined.
	 */
	public ISButton getDefaultButton() {
		ISControlDef def = getContainerDefinition().getDefaultButton();
		ISButton button = null;
		if ( def != null ) {
			// Unlike getButton, this cast is not guarded, so a default-button definition whose
			// control is not an ISButton throws ClassCastException.
			button = (ISButton)getControl( def.getName() );
		}
		return button;
	}

	/**
	 * Gets the default keyboard focus for this panel.
	 *
	 * @return	The default focusable control for this panel.
	 */
	public ISControl getDefaultFocusableControl() {
		ISControl returnVal = null;

		ISControlDef def = getContainerDefinition().getDefaultFocusableControl();
		if ( def != null ) {
			// Null when there is no default definition, or when no control was registered under
			// its name.
			returnVal = getControl( def.getName() );
		}

		return returnVal;
	}

	/**
	 * Gets the featurecontrol with the specified name from this panel, if it is a featurecontrol.
	 *
	 * @param		name	The name of the featurecontrol control.
	 *
	 * @return		The control, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISFeatureControl getFeatureControl(String name) {
		ISFeatureControl featureControl = null;
		
		try {
			featureControl = (ISFeatureControl)getControl(name);
		} catch ( ClassCastException e ) {
		}
		
		return featureControl;
	}

	/**
	 * Gets the flowLabel control with the specified name from this panel, if it is a flowLabel control.
	 *
	 * @param		name	The name of the flowLabel control.
	 *
	 * @return		The ISFlowLabel control, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISFlowLabel getFlowLabelControl(String name) {
		ISFlowLabel flowLabel = null;

		try {
			flowLabel = (ISFlowLabel)getControl(name);
		}
		catch ( ClassCastException e ) {
		}

		return flowLabel;
	}

	/**
	 * Gets the foreground color for this panel.
	 *
	 * @return	The foreground color.
	 */
	public abstract Color getForegroundColor();

	/**
	 * Gets the height for this container.
	 *
	 * @return	The height.
	 */
	public int getHeight() {
		return container.getHeight();
	}

	/**
	 * Get the class for this ISBranding control
	 */
	protected abstract String getISBrandingClass();

	/**
	 * Retrieves the ISDatabaseDef instance attached to this panel.
	 *
	 * @return		The ISDatabaseDef instance attached to this panel.
	 */
	public ISDatabaseDef getISDatabaseDef() {
		return isDbDef;
	}

	/**
	 * Gets the html control with the specified name from this panel, if it is
	 * an html control.
	 *
	 * @param		name	The name of the html control.
	 *
	 * @return		The ISHTMLControl, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISHtmlControl getISHtmlControl(String name){
		ISHtmlControl htmlControl = null;

		try {
			htmlControl = (ISHtmlControl)getControl(name);
		}
		catch ( ClassCastException e ) {
		}
		return htmlControl;
	}

	/**
	 * Gets an image control with the specified name from this panel, if it is an image control.
	 *
	 * @param		name	The name of the image control.
	 *
	 * @return		The image control, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISImageControl getImageControl(String name) {
		ISImageControl imageControl = null;
		
		try {
			imageControl = (ISImageControl)getControl(name);
		} catch ( ClassCastException e ) {
		}
		
		return imageControl;
	}

	public ISLocaleControl getLocaleControl( String name ) {
		ISLocaleControl returnVal = null;
		
		try {
			returnVal = (ISLocaleControl)getControl( name );
		}
		catch( ClassCastException e ) {
		}

		return returnVal;
	}

	/**
	 * Gets this panel's name.
	 *
	 * @return		This panel's name.
	 */
	public String getName() {
		return container.getName();
	}

	/**
	 * Gets the radioButton with the specified name from this panel, if it is a radioButton.
	 *
	 * @param		name	The name of the radioButton.
	 *
	 * @return		The radioButton, or <code>null</null> if no such button was found
	 *				on the panel.
	 */
	public ISRadioButton getRadioButton( String name ) {
		ISRadioButton button = null;

		try {
			button = (ISRadioButton)getControl( name );
		}
		catch ( ClassCastException e ) { 
		}

		return button;
	}

	/**
	 * Gets this container's size.
	 *
	 * @return	The size.
	 */
	public Dimension getSize() {
		return container.getSize();
	}

	/**
	 * Gets the textField control with the specified name from this panel, if it is a textField
	 * control.
	 *
	 * @param		name	The name of the textField control.
	 *
	 * @return		The ISTextFieldControl, or <code>null</null> if no such control was found on
	 *				the panel.
	 */
	public ISTextField getTextField(String name){
		ISTextField textFieldControl = null;
		
		try {
			textFieldControl = (ISTextField)getControl(name);
		} catch ( ClassCastException e ) {
		}
		
		return textFieldControl;
	}

	/**
	 * Gets this container's width.
	 *
	 * @return	The width.
	 */
	public int getWidth() {
		return container.getWidth();
	}

	/**
	 * Gets the wizard for this container.
	 *
	 * @return	The wizard.
	 */
	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * Gets the WizardServices for this container.
	 *
	 * @return	The WizardServices object.
	 */
	public WizardServices getWizardServices()
	{
		return wizardServices;
	}

	/**
	 * Generates a hashcode value for this container.
	 *
	 * @return	The container def's hashcode value.
	 */
	public int hashCode() {
		// Consistent with equals, which also compares only the container definitions.
		return container.hashCode();
	}


	/**
	 * Sets the background color for this panel.
	 *
	 * @param backgroundColor	The new background color.
	 */
	public abstract void setBackgroundColor( Color backgroundColor );

	/**
	 * Sets the foreground color for this panel.
	 *
	 * @param foregroundColor	The new foreground color.
	 */
	public abstract void setForegroundColor( Color foregroundColor );
}
