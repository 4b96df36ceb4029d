package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISFrame;
import com.installshield.util.FontDef;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;

/**
 * A frame of the dialog database in the Swing wizard window: its title, its
 * font (the font of the panels shown in it) and its own controls, placed at
 * their bounds in a strip above the panels.
 */
public class SwingFrame extends DefaultSwingContainer implements ISFrame {
    private JPanel component = null;
    private Font font = null;

    public SwingFrame(Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISFrameDef container) {
        super(wizard, wizardServices, isDbDef, container);
    }

    /**
     * Builds the strip holding the frame's controls; it takes no room when
     * the frame has none.
     */
    public JPanel createComponent() {
        // Panels read this font through getFont, so this must run before they build their
        // components. Until then getFont is null and a panel keeps its default font.
        FontDef def = getFrameDefinition().getFontDef();
        font = new Font(def.getName(), def.getStyle(), def.getSize());
        // With no layout manager, each control stays at the bounds it already carries. The size
        // below is read from those bounds.
        component = new JPanel(null);
        component.setFont(font);
        ISControl[] controls = createControls();
        int width = 0;
        int height = 0;
        // The preferred size reaches from the origin to the far edges of all controls. For
        // example, one at x 10, width 80 and one at y 30, height 20 give 90 by 50. With no
        // controls it is 0 by 0 and takes no room.
        for (int i = 0; i < controls.length; i++) {
            addControlToContainer(controls[i], component);
            // A null entry adds nothing to the size.
            if (controls[i] != null) {
                Component c = (Component) controls[i].getNativeComponent();
                width = Math.max(width, c.getX() + c.getWidth());
                height = Math.max(height, c.getY() + c.getHeight());
            }
        }
        component.setPreferredSize(new Dimension(width, height));
        return component;
    }

    public JPanel getComponent() {
        return component;
    }

    protected Container getContentContainer() {
        return component;
    }

    /**
     * The font the frame's panels lay out their controls with.
     */
    public Font getFont() {
        return font;
    }

    public ISFrameDef getFrameDefinition() {
        return (ISFrameDef) getContainerDefinition();
    }

    public String getTitle() {
        return resolveString(getFrameDefinition().getTitle());
    }
}
