/*
 * Builds a column of radio buttons, one per setup type of the owning SetupTypePanel, and keeps the
 * panel's chosen type in step with them. initialize must run first: it fills types and buttons as
 * parallel arrays, so index i of each belongs to the same type. entered then selects the button
 * whose type name matches the panel's choice, and actionPerformed writes the clicked button's type
 * name back to the panel.
 */
package com.installshield.product.wizardbeans;

import com.installshield.database.designtime.ISInstallationTypeDef;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.swing.SwingWizardPanelImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Swing side of a SetupTypePanel: one radio button per setup type, the
 * one chosen selected; choosing another chooses that type.
 */
public class SetupTypePanelSwingImpl extends SwingWizardPanelImpl implements ActionListener {
    /**
     * Both arrays start empty, so entered and actionPerformed loop over nothing before initialize
     * runs.
     */
    private ISInstallationTypeDef[] types = new ISInstallationTypeDef[0];
    private JRadioButton[] buttons = new JRadioButton[0];

    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < buttons.length; i++) {
            // The clicked button is found by identity, and its index picks the type at the same
            // index.
            if (e.getSource() == buttons[i])
                ((SetupTypePanel) getPanel()).setSelectedSetupType(types[i].getName());
        }
    }

    public void entered(WizardBeanEvent event) {
        String selected = ((SetupTypePanel) getPanel()).getSelectedSetupType();
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setSelected(types[i].getName().equals(selected));
    }

    public String getTitle() {
        return LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "ProductPanel.setupType");
    }

    public void initialize(WizardBeanEvent event) {
        SetupTypePanel panel = (SetupTypePanel) getPanel();
        types = panel.getSetupTypes();
        buttons = new JRadioButton[types.length];
        setLayout(new GridBagLayout());
        ButtonGroup group = new ButtonGroup();
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        // With weightx 1 and horizontal fill, each button stretches across the panel's width.
        gc.weightx = 1.0;
        for (int i = 0; i < types.length; i++) {
            buttons[i] = new JRadioButton(MnemonicString.stripMn(panel.resolveString(types[i].getDisplayName())));
            buttons[i].addActionListener(this);
            group.add(buttons[i]);
            gc.gridy = i;
            add(buttons[i], gc);
        }
        // An empty filler sits in the row after the last button and takes all spare height, which
        // keeps the buttons at the top; with 3 types, the buttons take rows 0 to 2 and the filler
        // takes row 3.
        gc.gridy = types.length;
        gc.weighty = 1.0;
        add(new JPanel(), gc);
    }
}
