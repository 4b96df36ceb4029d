package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISBillboardProgressDef;
import com.installshield.util.StringUtils;
import com.installshield.wizard.RunnableWizardBeanState;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A billboard progress control in Swing: a progress control with its
 * billboards (property "Billboards", images named as an image control's is,
 * separated by commas) shown in turn above the progress, each for an equal
 * part of it.
 */
public class SwingBillboardProgress extends SwingStandardProgress {
    private JLabel billboard = null;
    private Icon[] billboards = new Icon[0];

    protected void createControl() {
        super.createControl();
        String[] names = StringUtils.parseCommaDelimitedString(((ISBillboardProgressDef) getControlDefinition()).getBillboards());
        Vector icons = new Vector();
        for (int i = 0; i < names.length; i++) {
            ImageIcon icon = SwingImageControl.loadImage(this, names[i]);
            // Images that fail to load are dropped, and the progress is split evenly among those
            // that loaded.
            if (icon != null)
                icons.addElement(icon);
        }
        billboards = (Icon[]) icons.toArray(new Icon[icons.size()]);
        // With no billboards the label is added without an icon.
        billboard = new JLabel(billboards.length > 0 ? billboards[0] : null, SwingConstants.CENTER);
        getComponent().add(billboard, BorderLayout.CENTER);
    }

    /**
     * The billboard shown, or null when there is none.
     */
    public Icon getBillboard() {
        return billboard.getIcon();
    }

    public void startProgress() {
        // Restarting returns to the first billboard.
        super.startProgress();
        if (billboards.length > 0)
            billboard.setIcon(billboards[0]);
    }

    public void updateProgress(RunnableWizardBeanState state) {
        super.updateProgress(state);
        if (billboards.length > 0)
            billboard.setIcon(billboards[Math.min(billboards.length - 1, state.getPercentComplete() * billboards.length / 100)]);
    }
}
