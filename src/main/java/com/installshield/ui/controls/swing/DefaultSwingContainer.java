package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.ui.controls.DefaultISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.util.UIUtils;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;

/**
 * Base of the Swing containers of the dialog database: windows, the wizard's
 * frame and its panels. Its controls are the Swing controls the database
 * names for "swing"; a control is placed at its definition's bounds, given
 * in dialog units of the container's font.
 */
public abstract class DefaultSwingContainer extends DefaultISContainer {

    public DefaultSwingContainer(Wizard wizard, WizardServices wizardServices, ISDatabaseDef isDbDef, ISContainerDef container) {
        super(wizard, wizardServices, isDbDef, container);
    }

    /**
     * Adds a control's component to a Swing container at the bounds of its
     * definition; a control that could not be built (null) is left out.
     */
    public void addControlToContainer(ISControl control, Container container) {
        // createControl returns null for a control that could not be built.
        if (control == null)
            return;
        Component component = (Component) control.getNativeComponent();
        Rectangle bounds = control.getControlDefinition().getBounds();
        // Dialog units scale with the container's font, so the same definition gives larger pixel
        // bounds under a larger font.
        FontMetrics fm = container.getFontMetrics(container.getFont());
        // toPixels takes a Dimension, so x and y travel in its width and height fields.
        Dimension origin = UIUtils.toPixels(fm, new Dimension(bounds.x, bounds.y));
        Dimension size = UIUtils.toPixels(fm, new Dimension(bounds.width, bounds.height));
        // These bounds hold only while the container does no layout of its own.
        component.setBounds(origin.width, origin.height, size.width, size.height);
        container.add(component);
    }

    public Color getBackgroundColor() {
        Container c = getContentContainer();
        return c == null ? null : c.getBackground();
    }

    /**
     * The Swing container the controls are shown in, or null before it is
     * built.
     */
    protected abstract Container getContentContainer();

    public Color getForegroundColor() {
        Container c = getContentContainer();
        return c == null ? null : c.getForeground();
    }

    /**
     * There is no Swing branding control.
     */
    protected String getISBrandingClass() {
        return null;
    }

    public String resolveString(String value) {
        return value == null ? null : wizardServices.resolveString(value);
    }

    public void setBackgroundColor(Color color) {
        // Must be called after the content container is built; the getters instead return null
        // before that.
        getContentContainer().setBackground(color);
    }

    public void setForegroundColor(Color color) {
        getContentContainer().setForeground(color);
    }
}
