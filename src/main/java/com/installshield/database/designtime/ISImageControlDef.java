package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a control that shows an image.
 * The image (property "Image") is a file packed with the installer as a
 * setup file of the database, or a resource on the class path.
 */
public class ISImageControlDef extends ISControlDef {

    public ISImageControlDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public String getImage() {
        return getProperty("Image");
    }

    /**
     * Stored as given; nothing here checks that the file or resource exists.
     */
    public void setImage(String image) {
        setProperty("Image", image);
    }
}
