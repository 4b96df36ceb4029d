package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ControlVariable;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISRadioButton;
import com.installshield.util.MnemonicString;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A radio button in Swing, its text as caption. The radio buttons of a
 * container that share a variable are one group: the text of the one chosen
 * is the group's answer, kept in the variable.
 */
public class SwingRadioButton extends DefaultSwingControl implements ISRadioButton, ItemListener {
    private JRadioButton button = null;
    private ButtonGroup group = null;

    protected void createControl() {
        button = new JRadioButton(MnemonicString.stripMn(getText()));
    }

    public Object getNativeComponent() {
        return button;
    }

    /**
     * Joins the group of the radio buttons built before it with the same
     * variable, and is chosen when the variable holds its text.
     */
    protected void initControl() {
        // the container holds the radio buttons built before this one
        ISControl[] others = ControlVariable.group(getContainer(), this);
        // Every button after the first takes the first one's ButtonGroup, so choosing one
        // unselects the others. The first, or a lone button, makes a new group.
        group = others.length > 0 && others[0] != this ? ((SwingRadioButton) others[0]).group : new ButtonGroup();
        group.add(button);
        String v = getVariableValue();
        // The match is against the caption as shown, after stripMn, which is also the text written
        // to the variable.
        button.setSelected(v != null && v.equals(button.getText()));
        // Unlike the check box, no value is written at setup. The variable changes only when a
        // button is chosen.
        button.addItemListener(this);
    }

    public boolean isFocusable() {
        return true;
    }

    public void itemStateChanged(ItemEvent e) {
        // Only the button being chosen writes. The one being unselected fires too, but is ignored
        // so it cannot overwrite the answer.
        if (button.isSelected())
            setVariableValue(button.getText());
    }
}
