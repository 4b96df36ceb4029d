package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISComboBox;
import com.installshield.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A combo box in Swing: its items (property "Items", resolved, then split at
 * its commas), its text (if any) as the label before it. The item chosen is
 * its answer, kept in its variable.
 */
public class SwingComboBox extends DefaultSwingControl implements ISComboBox, ActionListener {
    private JPanel component = null;
    private JComboBox comboBox = null;

    public void actionPerformed(ActionEvent e) {
        if (comboBox.getSelectedIndex() != -1)
            setVariableValue((String) comboBox.getSelectedItem());
    }

    protected void createControl() {
        component = new JPanel(new BorderLayout(6, 0));
        component.setOpaque(false);
        comboBox = new JComboBox();
        String text = getText();
        if (text.length() > 0) {
            JLabel label = new JLabel(text);
            label.setLabelFor(comboBox);
            component.add(label, BorderLayout.WEST);
        }
        component.add(comboBox, BorderLayout.CENTER);
    }

    public JComponent getFirstFocusableComponent() {
        return comboBox;
    }

    public Object getNativeComponent() {
        return component;
    }

    public int getSelectedIndex() {
        return comboBox.getSelectedIndex();
    }

    /**
     * Fills the items and selects the one the variable holds; with none held
     * the first is chosen, and recorded.
     */
    protected void initControl() {
        String list = getControlDefinition().getProperty("Items");
        String[] items = list == null ? new String[0] : StringUtils.parseCommaDelimitedString(resolveString(list));
        for (int i = 0; i < items.length; i++)
            comboBox.addItem(items[i]);
        String v = getVariableValue();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(v))
                comboBox.setSelectedIndex(i);
        }
        comboBox.addActionListener(this);
        if (comboBox.getSelectedIndex() != -1)
            setVariableValue((String) comboBox.getSelectedItem());
    }

    public boolean isFocusable() {
        return true;
    }
}
