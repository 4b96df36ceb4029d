package com.installshield.wizard.swing;

import com.installshield.ui.controls.swing.SwingFrame;
import com.installshield.ui.controls.swing.SwingPanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizardx.panels.CustomDialog;

import java.awt.BorderLayout;

/**
 * The Swing side of a CustomDialog: the panel of the dialog database the
 * dialog names, built with its controls by the Swing interface, under the
 * controls of its frame.
 */
public class CustomDialogSwingImpl extends SwingWizardPanelImpl {
    private SwingPanel panel = null;

    /**
     * Shows the frame's controls, which the panels of the frame share, above
     * the panel.
     */
    public void entered(WizardBeanEvent event) {
        // panel is set in initialize, which SwingWizardUI runs on the first visit, before any
        // entered.
        SwingFrame frame = (SwingFrame) panel.getISFrame();
        // Runs on every visit; adding the same component again moves it rather than doubling it,
        // and BorderLayout keeps one component in NORTH.
        if (frame != null && frame.getComponent() != null)
            add(frame.getComponent(), BorderLayout.NORTH);
    }

    /**
     * The panel's title, else its frame's.
     */
    public String getTitle() {
        String title = panel.getTitle();
        // A title of blanks counts as none, so the frame's title is used.
        if ((title == null || title.trim().length() == 0) && panel.getISFrame() != null)
            title = ((SwingFrame) panel.getISFrame()).getTitle();
        return title == null ? "" : title;
    }

    public void initialize(WizardBeanEvent event) {
        CustomDialog dialog = (CustomDialog) getPanel();
        panel = ((SwingWizardUI) event.getUserInterface()).createPanel(dialog.getPanelId(), event.getWizard(), dialog.getServices());
        // Hands the Swing panel to the CustomDialog before the panel is shown.
        dialog.setISPanel(panel);
        setLayout(new BorderLayout(0, 8));
        setOpaque(false);
        // The panel goes in CENTER so the frame's controls can take NORTH in entered.
        add(panel.createScrollPane(), BorderLayout.CENTER);
    }
}
