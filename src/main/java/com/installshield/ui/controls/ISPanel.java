package com.installshield.ui.controls;

/**
 * A panel of the dialog database at run time, shown in a frame.
 */
public interface ISPanel extends ISContainer {
    /**
     * The frame this panel is shown in.
     */
    public ISFrame getISFrame();
}
