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
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;

/**
 * A panel of the dialog database in the Swing wizard window, shown in its
 * frame. Its controls are laid out one below the other in tab order, each
 * as wide as the panel but a button; a control that scrolls (a tree, a list)
 * takes the height left over. A panel higher than its place scrolls.
 */
public class SwingPanel extends DefaultSwingContainer implements ISPanel {
    private SwingFrame frame;
    private JPanel component = null;
    /**
     * The next free grid row. It grows by one for each control added and for the filler.
     */
    private int row = 0;
    /**
     * Set once any scrolling control takes the spare height. Then no filler is added.
     */
    private boolean filled = false;

    public SwingPanel(Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISPanelDef container, SwingFrame frame) {
        super(wizard, wizardServices, isDbDef, container);
        this.frame = frame;
    }

    /**
     * Adds a control's component below the ones added before it.
     */
    public void addControlToContainer(ISControl control, Container container) {
        // A null control uses no row.
        if (control == null)
            return;
        Component c = (Component) control.getNativeComponent();
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row++;
        // Weight 1 with horizontal fill makes a control as wide as the panel. A button gets no
        // fill and keeps its own width at the left.
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        // 6 pixels of space go below each control.
        gc.insets = new Insets(0, 0, 6, 0);
        if (c instanceof JScrollPane) {
            gc.fill = GridBagConstraints.BOTH;
            // Scrolling controls share the spare height by their equal weights.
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
        component = new Body();
        // The frame's font is used only if the frame has built its component already. Otherwise
        // the default font stays.
        if (frame != null && frame.getFont() != null)
            component.setFont(frame.getFont());
        ISControl[] controls = createControls();
        for (int i = 0; i < controls.length; i++)
            addControlToContainer(controls[i], component);
        // Without any vertical weight, GridBagLayout would centre the controls. An empty panel of
        // weight 1 in the last row takes the spare height, so the controls stay at the top.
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

    /**
     * The panel's component in a scroll pane that scrolls it when the place
     * it is shown in is smaller than it, and otherwise lets it fill the place.
     */
    public JScrollPane createScrollPane() {
        // No horizontal scroll bar, since Body always takes the viewport's width.
        JScrollPane scroll = new JScrollPane(component, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        // Both the scroll pane and its viewport are see-through, so the background behind the
        // panel shows.
        scroll.setOpaque(false);
        scroll.getViewport().setOpaque(false);
        return scroll;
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
     * The panel's component: as wide as the place it is shown in, and as
     * high when that is not less than the height it needs.
     */
    private static class Body extends JPanel implements Scrollable {
        Body() {
            super(new GridBagLayout());
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            // A block scroll is the visible height less 20, at least 20. A view 300 high scrolls
            // 280, and one 30 high scrolls 20.
            return Math.max(visible.height - 20, 20);
        }

        public boolean getScrollableTracksViewportHeight() {
            // Stretched to the viewport only while the viewport is at least as high as needed, so
            // the filler or scrolling controls take the extra. A lower viewport leaves the
            // preferred height, which then scrolls.
            return getParent() instanceof JViewport && getParent().getHeight() >= getPreferredSize().height;
        }

        public boolean getScrollableTracksViewportWidth() {
            // Always viewport-wide, so flow labels wrap to the visible width instead of scrolling
            // sideways.
            return true;
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return 20;
        }
    }

    /**
     * The panel's title, resolved; blank when the panel has none.
     */
    public String getTitle() {
        return resolveString(getPanelDefinition().getTitle());
    }
}
