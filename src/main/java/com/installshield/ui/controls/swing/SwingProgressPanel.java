package com.installshield.ui.controls.swing;

import com.installshield.wizard.ProgressRendererImpl;
import com.installshield.wizard.RunnableWizardBeanState;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The progress of a running action in Swing: its status above a bar with
 * the percent done. The Swing wizard shows one while an action runs, and a
 * progress control shows one on its panel; their methods run on the event
 * dispatch thread.
 */
public class SwingProgressPanel extends JPanel implements ProgressRendererImpl {
    /**
     * A single space rather than empty text keeps the label one line high before any status, so
     * the bar does not move when a status arrives.
     */
    private JLabel statusLabel = new JLabel(" ");
    /**
     * The range 0 to 100 lets the percent complete be set as is.
     */
    private JProgressBar progressBar = new JProgressBar(0, 100);

    public SwingProgressPanel() {
        super(new BorderLayout(0, 6));
        setOpaque(false);
        progressBar.setStringPainted(true);
        add(statusLabel, BorderLayout.NORTH);
        add(progressBar, BorderLayout.CENTER);
    }

    /**
     * Nothing changes at the end. The bar and status keep their last values.
     */
    public void endProgress() {
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JLabel getStatusLabel() {
        return statusLabel;
    }

    public void startProgress() {
        progressBar.setValue(0);
        statusLabel.setText(" ");
    }

    public void updateProgress(RunnableWizardBeanState state) {
        String status = state.getStatusDescription();
        progressBar.setValue(state.getPercentComplete());
        // A null or empty status shows a space for the same reason as at start.
        statusLabel.setText(status == null || status.length() == 0 ? " " : status);
    }
}
