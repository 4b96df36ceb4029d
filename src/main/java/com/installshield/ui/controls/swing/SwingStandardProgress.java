package com.installshield.ui.controls.swing;

import com.installshield.wizard.ProgressRendererImpl;
import com.installshield.wizard.RunnableWizardBeanState;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A progress control in Swing, on the panel an action shows while it runs:
 * its text (if any), then the action's progress as the Swing wizard shows
 * it, its status above a bar with the percent done. The wizard hands it the
 * action's progress (it is a progress renderer implementation).
 */
public class SwingStandardProgress extends DefaultSwingControl implements ProgressRendererImpl {
    private JPanel component = null;
    private SwingProgressPanel progress = null;

    protected void createControl() {
        // The text goes above and the progress below, in the same layout the Swing wizard's own
        // progress panel uses.
        component = new JPanel(new BorderLayout(0, 6));
        component.setOpaque(false);
        String text = getText();
        if (text.length() > 0)
            component.add(new JLabel(text), BorderLayout.NORTH);
        progress = new SwingProgressPanel();
        component.add(progress, BorderLayout.SOUTH);
    }

    /**
     * Calls are handed to the inner progress panel, so this control shows progress exactly as the
     * Swing wizard does.
     */
    public void endProgress() {
        progress.endProgress();
    }

    /**
     * The panel the control's parts are laid out in: the text above, the
     * progress below.
     */
    protected JPanel getComponent() {
        return component;
    }

    public Object getNativeComponent() {
        return component;
    }

    public SwingProgressPanel getProgressPanel() {
        return progress;
    }

    public void startProgress() {
        progress.startProgress();
    }

    public void updateProgress(RunnableWizardBeanState state) {
        progress.updateProgress(state);
    }
}
