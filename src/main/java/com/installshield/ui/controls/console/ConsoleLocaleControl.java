package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ControlChoices;
import com.installshield.ui.controls.ISLocaleControl;

/**
 * A locale control on the console: a numbered choice among the wizard's
 * locales, by their names; the code of the one chosen (e.g. "fr") is its
 * answer. The locale the wizard runs in is the default.
 */
public class ConsoleLocaleControl extends ConsoleComboBox implements ISLocaleControl {

    /**
     * The wizard's locales replace the combo box's items from property "Items".
     */
    protected ControlChoices getChoices() {
        return ControlChoices.locales(getWizard());
    }
}
