package com.installshield.ui.controls.swing;

import com.installshield.database.designtime.ISImageControlDef;
import com.installshield.ui.controls.ISImageControl;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * An image control in Swing: the image its definition names (property
 * "Image", resolved), with its text (if any) below it and as the image's
 * description; an image that cannot be found leaves the text alone.
 */
public class SwingImageControl extends DefaultSwingControl implements ISImageControl {
    private JLabel label = null;

    protected void createControl() {
        label = new JLabel(getText(), SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        ImageIcon icon = loadImage(this, ((ISImageControlDef) getControlDefinition()).getImage());
        // Without an icon, the label shows only its text.
        if (icon != null) {
            icon.setDescription(getText());
            label.setIcon(icon);
        }
    }

    public Object getNativeComponent() {
        return label;
    }

    /**
     * Loads an image by its name, resolved: a file of that path, else a file
     * packed with the installer under its name (a setup file of the dialog
     * database), else a resource on the class path; null, with a warning
     * logged, when none is found.
     */
    public static ImageIcon loadImage(DefaultSwingControl control, String name) {
        // A null or whitespace-only name gives null without logging a warning.
        if (name == null || name.trim().length() == 0)
            return null;
        name = control.resolveString(name);
        URL url = null;
        try {
            // A file on disk wins over a packed file and over a class path resource.
            if (new File(name).isFile())
                url = new File(name).toURI().toURL();
            else if (control.wizard != null)
                url = control.wizard.getFileResource(name, false, control.wizardServices);
        } catch (IOException e) {
            // Any IOException here falls through to the class path lookup.
            url = null;
        }
        if (url == null)
            url = SwingImageControl.class.getResource(name.startsWith("/") ? name : "/" + name);
        if (url == null) {
            control.wizardServices.logEvent(control, "wrn", "image not found: " + name);
            return null;
        }
        return new ImageIcon(url);
    }
}
