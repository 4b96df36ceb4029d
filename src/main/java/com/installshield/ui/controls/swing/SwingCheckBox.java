package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISCheckBox;
import com.installshield.util.MnemonicString;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * A check box in Swing, its text as caption. Its answer, kept in its
 * variable from the start, is "true" when it is checked, else "false".
 */
public class SwingCheckBox extends DefaultSwingControl implements ISCheckBox, ItemListener {
    private JCheckBox checkBox = null;

    protected void createControl() {
        checkBox = new JCheckBox(MnemonicString.stripMn(getText()));
    }

    public Object getNativeComponent() {
        return checkBox;
    }

    protected void initControl() {
        // Only the exact text "true" checks the box. Null, "TRUE" or any other value leaves it
        // unchecked.
        checkBox.setSelected("true".equals(getVariableValue()));
        // the value shown is the answer until it is changed
        setVariableValue(String.valueOf(checkBox.isSelected()));
        // The listener is added after the first state is set, so that setup fires no
        // itemStateChanged.
        checkBox.addItemListener(this);
    }

    public boolean isFocusable() {
        return true;
    }

    public void itemStateChanged(ItemEvent e) {
        setVariableValue(String.valueOf(checkBox.isSelected()));
    }
}
