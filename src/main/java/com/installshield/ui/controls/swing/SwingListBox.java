package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ControlChoices;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list box in Swing: a list of its items (property "Items", resolved, then
 * split at its commas) of which one is chosen, its text (if any) as the
 * label above it. The item chosen is its answer, kept in its variable; with
 * none held the first is chosen, and recorded.
 */
public class SwingListBox extends DefaultSwingControl implements ListSelectionListener {
    private JPanel component = null;
    private JList list = null;
    private ControlChoices choices = null;

    protected void createControl() {
        component = new JPanel(new BorderLayout(0, 4));
        component.setOpaque(false);
        // Choices are read here rather than in initControl because the JList takes its labels when
        // built.
        choices = ControlChoices.items(getControlDefinition(), wizardServices);
        list = new JList(choices.getLabels());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Shows 1 to 4 rows: 0 items give 1, 3 give 3, 10 give 4.
        list.setVisibleRowCount(Math.max(1, Math.min(4, choices.getLabels().length)));
        String text = getText();
        if (text.length() > 0) {
            JLabel label = new JLabel(text);
            label.setLabelFor(list);
            component.add(label, BorderLayout.NORTH);
        }
        component.add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public JComponent getFirstFocusableComponent() {
        return list;
    }

    public Object getNativeComponent() {
        return component;
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    protected void initControl() {
        int selected = choices.select(getVariableValue());
        // An empty list selects nothing. Otherwise a miss (-1) becomes 0, so the first item is
        // chosen.
        if (choices.getValues().length > 0)
            list.setSelectedIndex(Math.max(selected, 0));
        list.ensureIndexIsVisible(list.getSelectedIndex());
        // The listener is added after the first selection, then called once directly, so the shown
        // choice is recorded exactly once at setup.
        list.addListSelectionListener(this);
        valueChanged(null);
    }

    public boolean isFocusable() {
        return true;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Nothing chosen writes nothing. The stored value is the one at the label's index.
        if (list.getSelectedIndex() != -1)
            setVariableValue(choices.getValues()[list.getSelectedIndex()]);
    }
}
