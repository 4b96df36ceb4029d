package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISBrowseControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A browse control in Swing: a text field holding a folder, its text (if
 * any) as the label before it, and a Browse button after it that chooses the
 * folder in a file chooser. The folder is its answer, kept in its variable
 * as it changes.
 */
public class SwingBrowseControl extends SwingTextField implements ISBrowseControl, ActionListener {
    private JButton browse = null;

    /**
     * Opens the chooser at the folder typed, or the nearest one above it
     * that exists; the folder chosen replaces it.
     */
    public void actionPerformed(ActionEvent e) {
        File current = new File(getField().getText());
        // This walks up until a folder exists or no parent remains. A path with no parent, such as
        // a bare name, is used as is.
        while (current.getParentFile() != null && !current.isDirectory())
            current = current.getParentFile();
        JFileChooser chooser = new JFileChooser(current);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // A null title gives the chooser its default approve text. Cancelling leaves the field
        // unchanged.
        if (chooser.showDialog(browse, null) == JFileChooser.APPROVE_OPTION)
            getField().setText(chooser.getSelectedFile().getPath());
    }

    protected void createControl() {
        super.createControl();
        // The mnemonic marker is stripped, so the button gets no keyboard mnemonic.
        browse = new JButton(MnemonicString.stripMn(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "browseWithMn")));
        browse.addActionListener(this);
        getComponent().add(browse, BorderLayout.EAST);
    }

    /**
     * Focus leaves the control from the Browse button, which follows the field.
     */
    public JComponent getLastFocusableComponent() {
        return browse;
    }
}
