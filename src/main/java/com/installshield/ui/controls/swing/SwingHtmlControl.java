package com.installshield.ui.controls.swing;

import com.installshield.ui.controls.ISHtmlControl;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
 * An HTML control in Swing: its text, HTML, shown as HTML in a pane that
 * scrolls when the text is longer than its place.
 */
public class SwingHtmlControl extends DefaultSwingControl implements ISHtmlControl {
    private JScrollPane scroll = null;
    private JEditorPane pane = null;

    protected void createControl() {
        pane = new JEditorPane("text/html", getText());
        pane.setEditable(false);
        // Starting the caret at 0 keeps the view at the start of the text.
        pane.setCaretPosition(0);
        scroll = new JScrollPane(pane);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        // Height is the content height plus 4, capped at 120. For example, 60 gives 64, and 300
        // gives 120 with the rest scrolled. Being a scroll pane, a SwingPanel stretches it in both
        // directions.
        scroll.setPreferredSize(new Dimension(100, Math.min(pane.getPreferredSize().height + 4, 120)));
    }

    public JComponent getFirstFocusableComponent() {
        return pane;
    }

    public Object getNativeComponent() {
        return scroll;
    }

    public boolean isFocusable() {
        return true;
    }
}
