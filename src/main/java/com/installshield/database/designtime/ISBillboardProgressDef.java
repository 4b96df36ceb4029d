package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * The definition of a progress control that shows billboards while the installation runs.
 */
public class ISBillboardProgressDef extends ISControlDef {

    public ISBillboardProgressDef(ConnectionDef def, int id) {
        super(def, id);
    }
}
