package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISButton;
import com.installshield.util.MnemonicString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button in Swing, its text as caption. Pressed in a window of the dialog
 * database (a modal dialog), it closes the window.
 */
public class SwingButton extends DefaultSwingControl implements ISButton, ActionListener {
    private JButton button = null;

    /**
     * Only a SwingWindow container is closed. In any other container, a press does nothing here.
     */
    public void actionPerformed(ActionEvent e) {
        if (getContainer() instanceof SwingWindow)
            ((SwingWindow) getContainer()).close();
    }

    protected void createControl() {
        button = new JButton(MnemonicString.stripMn(getText()));
        // The button listens to itself, so every press runs actionPerformed.
        button.addActionListener(this);
    }

    public Object getNativeComponent() {
        return button;
    }

    public boolean isFocusable() {
        return true;
    }
}
