package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISFlowLabel;

import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label in Swing: its text, in the label font and colour, flowing over as
 * many lines as its width needs. It can label another control of its
 * container, whose accessible name it then gives.
 */
public class SwingFlowLabel extends DefaultSwingControl implements ISFlowLabel {
    private JTextArea label = null;

    protected void createControl() {
        // A read-only, unfocusable, borderless, transparent text area in the label font wraps long
        // text at word boundaries, which a plain JLabel does not.
        label = new JTextArea(getText());
        label.setEditable(false);
        label.setFocusable(false);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setOpaque(false);
        label.setBorder(BorderFactory.createEmptyBorder());
        label.setFont(UIManager.getFont("Label.font"));
        label.setForeground(UIManager.getColor("Label.foreground"));
    }

    public Object getNativeComponent() {
        return label;
    }

    /**
     * Makes this label the label of the control of that name in the same
     * container; a name that is blank or unknown changes nothing.
     */
    public void setLabelFor(String name) {
        // A null name or a name with no control leaves everything as it was.
        ISControl control = name == null ? null : getContainer().getControl(name);
        if (control == null)
            return;
        // For a DefaultSwingControl, the focusable part inside it is labelled (such as the field
        // in a label-and-field panel), not its outer panel.
        Component c = control instanceof DefaultSwingControl
            ? ((DefaultSwingControl) control).getFirstFocusableComponent()
            : (Component) control.getNativeComponent();
        // Only a JComponent gets the name and relations. Any other component is left unlabelled.
        if (c instanceof JComponent) {
            AccessibleContext ac = ((JComponent) c).getAccessibleContext();
            ac.setAccessibleName(label.getText());
            // The relation is set both ways: LABELED_BY on the control and LABEL_FOR on this
            // label.
            ac.getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABELED_BY, label));
            label.getAccessibleContext().getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABEL_FOR, c));
        }
    }
}
