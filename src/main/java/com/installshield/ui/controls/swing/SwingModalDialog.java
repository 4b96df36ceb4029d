/*
 * Builds a Swing modal dialog from an ISModalDialogDef. The constructor only stores the
 * definition; createFrame later fills a caller-supplied JDialog with font, size, title, colour and
 * controls. Controls come from the inherited name-keyed cache and are added to the content pane,
 * and a button marked as default becomes the root pane's default button. After all controls are
 * created, focus traversal is chained into a ring and flow labels receive the names of their
 * targets.
 */
package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISButtonDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFlowLabelDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.ui.controls.ISButton;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISModalDialog;
import com.installshield.util.FontDef;
import com.installshield.util.PropertyUtils;
import com.installshield.util.UIUtils;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

public class SwingModalDialog extends SwingWindow implements ISModalDialog {

    /**
	 * Creates a modal dialog using the specified container definition.
	 */
	public SwingModalDialog ( Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISModalDialogDef container ) {
		super( wizard, wizardServices, isDbDef, container );
	}

	/**
	 * Sets up the given JDialog -- used as template method.
	 * 
	 * @param dialog The JDialog to set up
	 */
	public void createFrame( JDialog dialog ) {
		// The font is built first because its metrics are used below to convert the definition's
		// size into pixels.
		FontDef def = getModalDialogDefinition().getFontDef();
		Font dialogFont = new Font ( def.getName(), def.getStyle(), def.getSize() );
		FontMetrics fm = dialog.getFontMetrics ( dialogFont );

		Font currentFont = dialog.getFont ();

		// The font is replaced only when none is set or when it differs from the definition's
		// font.
		if ( ( currentFont == null ) || ( currentFont != null && !currentFont.equals ( dialogFont ) ) )
		{
			dialog.setFont ( dialogFont );
		}
		
		dialog.setSize( UIUtils.toPixels( fm, getModalDialogDefinition().getSize() ) );
		dialog.setTitle( resolveString( getModalDialogDefinition().getTitle() ) );
		dialog.setResizable( false );
		// Swing takes no action on window-close requests, so the dialog stays open until code
		// hides or disposes it.
		dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		
		dialog.getContentPane().setFont( dialogFont );
		// With no layout manager, components keep whatever bounds they are given.
		dialog.getContentPane().setLayout( null );
		// SystemColor.control is passed as the fallback colour.
		dialog.getContentPane().setBackground( PropertyUtils.createColor( getModalDialogDefinition().getBackgroundColor(), SystemColor.control ) );

		// A control whose class fails to load or initialise comes back null in this array.
		ISControl [] controls = createControls( getISDatabaseDef(), getModalDialogDefinition().getControls() );
		for ( int i=0; i<controls.length; ++i ) {
			addControlToContainer( controls[i], dialog.getContentPane() );
			if ( controls[i] instanceof ISButton ) {
				boolean isDefault = ( (ISButtonDef)controls[i].getControlDefinition() ).isDefaultButton();
				if ( isDefault ) {
					// If several buttons are marked default, the last one in definition order
					// wins.
					dialog.getRootPane().setDefaultButton( (JButton)controls[i].getNativeComponent() );
				}
			}
		}
		
		// set the focus order explicitly
		setFocusOrder(controls);

		setLabelFor(controls);
	}

	public ISModalDialogDef getModalDialogDefinition() {
		return (ISModalDialogDef)getContainerDefinition();
	}

	private void setFocusOrder(ISControl[] controls) {

		Vector focusableControls = new Vector();

		for (int i=0; i<controls.length; ++i) {
			// Null entries pass the cast and are skipped below. A non-null control that is not a
			// DefaultSwingControl throws ClassCastException here.
			DefaultSwingControl control = (DefaultSwingControl)controls[i];

			if (control != null && control.isFocusable()) {
				focusableControls.add(control);
			}
		}

		// Example with focusable A, B, C: A's last component points to B's first, and B's points
		// to C's. The wrap below then points C back to A.
		for (int i=0; i < (focusableControls.size() - 1); ++i) {
			DefaultSwingControl control = (DefaultSwingControl)focusableControls.get(i);
			JComponent next = ((DefaultSwingControl)focusableControls.get(i + 1)).getFirstFocusableComponent();
			control.getLastFocusableComponent().setNextFocusableComponent(next);
		}

		// With one focusable control, its last component points to its own first. With none,
		// nothing is linked.
		if (focusableControls.size() != 0) {
			JComponent firstComp = ((DefaultSwingControl)focusableControls.get(0)).getFirstFocusableComponent();
			DefaultSwingControl lastFocusableControl = (DefaultSwingControl)focusableControls.get(focusableControls.size() - 1);
			lastFocusableControl.getLastFocusableComponent().setNextFocusableComponent(firstComp);
		}
	}

	
	/**
	 * Each flow label gets its target's name from its ISFlowLabelDef; other control types are left
	 * alone.
	 */
	private void setLabelFor(ISControl[] controls) {
		for (int i=0; i<controls.length;++i) {
			if ( controls[i] instanceof SwingFlowLabel ) {
				SwingFlowLabel label = (SwingFlowLabel)controls[i];
				ISFlowLabelDef labelDef = (ISFlowLabelDef)label.getControlDefinition();
				String labelForName = labelDef.getLabelFor();
				label.setLabelFor(labelForName);
			}
		}
	}

}
