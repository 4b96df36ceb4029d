package com.installshield.ui.controls.swing;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A password field in Swing: a text field whose characters are shown as
 * dots. What is typed is its answer, kept in its variable as it changes.
 */
public class SwingPasswordControl extends SwingTextField {

    /**
     * Only the field differs. The label, the listeners and the variable are handled by
     * SwingTextField.
     */
    protected JTextField createField() {
        return new JPasswordField();
    }
}
