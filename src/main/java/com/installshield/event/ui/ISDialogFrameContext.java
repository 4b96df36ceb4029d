package com.installshield.event.ui;

import com.installshield.event.ISContext;
import com.installshield.ui.controls.ISFrame;
import com.installshield.wizard.Wizard;

/**
 * The context of a frame's events: the frame shown, with its controls.
 */
public class ISDialogFrameContext extends ISContext {
    private Wizard wizard;
    private ISFrame frame;

    public ISDialogFrameContext(Wizard wizard, ISFrame frame) {
        // The services are taken from the frame, which therefore must not be null; the wizard is
        // only stored.
        super(frame.getWizardServices());
        this.wizard = wizard;
        this.frame = frame;
    }

    public ISFrame getISFrame() {
        return frame;
    }

    public Wizard getWizard() {
        return wizard;
    }
}
