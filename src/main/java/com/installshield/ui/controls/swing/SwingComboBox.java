package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ControlChoices;
import com.installshield.ui.controls.ISComboBox;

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
    private ControlChoices choices = null;

    public void actionPerformed(ActionEvent e) {
        // Index -1 (nothing chosen, as with no items) leaves the variable alone. Otherwise the
        // value at the label's index is stored, so values and labels must stay in the same order.
        if (comboBox.getSelectedIndex() != -1)
            setVariableValue(choices.getValues()[comboBox.getSelectedIndex()]);
    }

    protected void createControl() {
        component = new JPanel(new BorderLayout(6, 0));
        component.setOpaque(false);
        comboBox = new JComboBox();
        String text = getText();
        // An empty text adds no label.
        if (text.length() > 0) {
            JLabel label = new JLabel(text);
            label.setLabelFor(comboBox);
            component.add(label, BorderLayout.WEST);
        }
        component.add(comboBox, BorderLayout.CENTER);
    }

    /**
     * The choices offered: the items.
     */
    protected ControlChoices getChoices() {
        // Subclasses override this to offer other choices. initControl calls it once.
        return ControlChoices.items(getControlDefinition(), wizardServices);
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
     * the default, else the first, is chosen, and recorded.
     */
    protected void initControl() {
        choices = getChoices();
        String[] labels = choices.getLabels();
        for (int i = 0; i < labels.length; i++)
            comboBox.addItem(labels[i]);
        // When select gives -1, the combo box keeps the selection that adding the first item gave
        // it, so the first item is chosen.
        int selected = choices.select(getVariableValue());
        if (selected != -1)
            comboBox.setSelectedIndex(selected);
        // The listener is added only after filling and selecting, so the setup writes nothing
        // partway through. The direct call then records the shown choice once.
        comboBox.addActionListener(this);
        actionPerformed(null);
    }

    public boolean isFocusable() {
        return true;
    }
}
