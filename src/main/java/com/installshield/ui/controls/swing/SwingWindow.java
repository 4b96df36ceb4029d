package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISWindowDef;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * A window of the dialog database in Swing: a JDialog, modal to the window
 * that owns it, that a subclass sets up (createFrame) from its definition.
 * It stays open until it is closed by code, e.g. by one of its buttons.
 */
public abstract class SwingWindow extends DefaultSwingContainer {
    /**
     * Null until createDialog runs; close and getContentContainer allow for that, but show needs
     * createDialog to have run first.
     */
    private JDialog dialog = null;

    public SwingWindow(Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISWindowDef container) {
        super(wizard, wizardServices, isDbDef, container);
    }

    /**
     * Closes the window, which ends a show in progress.
     */
    public void close() {
        if (dialog != null) {
            // Hiding first makes a show() in progress return before the dialog's resources are
            // released.
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Builds the window's dialog, owned by a window (or none), and sets it
     * up through createFrame.
     */
    public JDialog createDialog(Window owner) {
        // Application modality blocks input to every other window of the application, and
        // setVisible(true) in show then blocks until the dialog is hidden.
        dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        createFrame(dialog);
        // Runs after createFrame, so the position uses the size the dialog has once it is set up;
        // a null owner centres it on the screen.
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }

    /**
     * Sets the dialog up from the window's definition and builds its
     * controls into it.
     */
    public abstract void createFrame(JDialog dialog);

    protected Container getContentContainer() {
        return dialog == null ? null : dialog.getContentPane();
    }

    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Shows the window and returns when it is closed.
     */
    public void show() {
        dialog.setVisible(true);
    }
}
