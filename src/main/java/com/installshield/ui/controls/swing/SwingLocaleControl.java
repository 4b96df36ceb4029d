package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ControlChoices;
import com.installshield.ui.controls.ISLocaleControl;

/**
 * A locale control in Swing: a combo box of the wizard's locales, by their
 * names, its text (if any) as the label before it. The code of the locale
 * chosen (e.g. "fr") is its answer, kept in its variable; the locale the
 * wizard runs in is the default.
 */
public class SwingLocaleControl extends SwingComboBox implements ISLocaleControl {

    /**
     * Only the choices differ. Filling, selecting and recording the value are done by
     * SwingComboBox, whose initControl calls this.
     */
    protected ControlChoices getChoices() {
        return ControlChoices.locales(wizard);
    }
}
