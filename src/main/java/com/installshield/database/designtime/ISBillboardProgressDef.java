package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a progress control that shows billboards while the installation runs.
 * Its billboards (property "Billboards") are images, named as an image
 * control's is and separated by commas, each shown for an equal part of the
 * progress.
 */
public class ISBillboardProgressDef extends ISControlDef {

    public ISBillboardProgressDef(ConnectionDef def, int id) {
        super(def, id);
    }

    public String getBillboards() {
        // Null when the property was never set. Passing null to setBillboards removes it.
        return getProperty("Billboards");
    }

    public void setBillboards(String billboards) {
        setProperty("Billboards", billboards);
    }
}
