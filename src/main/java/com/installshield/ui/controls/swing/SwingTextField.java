package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISTextField;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field in Swing, its text (if any) as the label before it. What is
 * typed is its answer, kept in its variable as it changes.
 */
public class SwingTextField extends DefaultSwingControl implements ISTextField, DocumentListener {
    private JPanel component = null;
    private JTextField field = null;

    /**
     * Each document change writes the whole current text. Replacing text, as setText does, writes
     * twice, the content after each step.
     */
    public void changedUpdate(DocumentEvent e) {
        setVariableValue(field.getText());
    }

    protected void createControl() {
        component = new JPanel(new BorderLayout(6, 0));
        component.setOpaque(false);
        // Built through createField so a subclass can supply another kind of field while keeping
        // the label and the listeners.
        field = createField();
        String text = getText();
        // An empty text adds no label.
        if (text.length() > 0) {
            JLabel label = new JLabel(text);
            label.setLabelFor(field);
            component.add(label, BorderLayout.WEST);
        }
        component.add(field, BorderLayout.CENTER);
    }

    /**
     * Builds the field the text is typed in.
     */
    protected JTextField createField() {
        return new JTextField();
    }

    /**
     * The panel holding the label and the field.
     */
    protected JPanel getComponent() {
        return component;
    }

    protected JTextField getField() {
        return field;
    }

    public JComponent getFirstFocusableComponent() {
        return field;
    }

    public Object getNativeComponent() {
        return component;
    }

    protected void initControl() {
        String v = getVariableValue();
        // With a null variable, the field starts empty and nothing is written until something is
        // typed.
        if (v != null) {
            field.setText(v);
            // the value shown is the answer until it is changed
            setVariableValue(v);
        }
        // The listener is added after setText, so the starting text fires no document events here.
        field.getDocument().addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
        setVariableValue(field.getText());
    }

    public boolean isFocusable() {
        return true;
    }

    public void removeUpdate(DocumentEvent e) {
        setVariableValue(field.getText());
    }
}
