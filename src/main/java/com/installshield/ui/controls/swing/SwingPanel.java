package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISFrame;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A panel of the dialog database in the Swing wizard window, shown in its
 * frame. Its controls are laid out one below the other in tab order, each
 * as wide as the panel but a button; a control that scrolls (a tree, a list)
 * takes the height left over.
 */
public class SwingPanel extends DefaultSwingContainer implements ISPanel {
    private SwingFrame frame;
    private JPanel component = null;
    private int row = 0;
    private boolean filled = false;

    public SwingPanel(Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISPanelDef container, SwingFrame frame) {
        super(wizard, wizardServices, isDbDef, container);
        this.frame = frame;
    }

    /**
     * Adds a control's component below the ones added before it.
     */
    public void addControlToContainer(ISControl control, Container container) {
        if (control == null)
            return;
        Component c = (Component) control.getNativeComponent();
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row++;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 0, 6, 0);
        if (c instanceof JScrollPane) {
            gc.fill = GridBagConstraints.BOTH;
            gc.weighty = 1.0;
            filled = true;
        } else if (!(c instanceof JButton)) {
            gc.fill = GridBagConstraints.HORIZONTAL;
        }
        container.add(c, gc);
    }

    /**
     * Builds the panel's component with its controls.
     */
    public JPanel createComponent() {
        component = new JPanel(new GridBagLayout());
        if (frame != null && frame.getFont() != null)
            component.setFont(frame.getFont());
        ISControl[] controls = createControls();
        for (int i = 0; i < controls.length; i++)
            addControlToContainer(controls[i], component);
        if (!filled) {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = row++;
            gc.weighty = 1.0;
            component.add(new JPanel(), gc);
        }
        return component;
    }

    public JPanel getComponent() {
        return component;
    }

    protected Container getContentContainer() {
        return component;
    }

    public ISFrame getISFrame() {
        return frame;
    }

    public ISPanelDef getPanelDefinition() {
        return (ISPanelDef) getContainerDefinition();
    }

    /**
     * The panel's title, resolved; blank when the panel has none.
     */
    public String getTitle() {
        return resolveString(getPanelDefinition().getTitle());
    }
}
