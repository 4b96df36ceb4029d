package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;

/**
 * A panel of the wizard defined in the dialog database, shown inside a frame.
 */
public class ISPanelDef extends ISContainerDef {

    ISPanelDef(ConnectionDef def, int id) {
        super(def, id);
    }

    /**
     * Returns the frame the panel is shown in, or null when it has none.
     */
    public ISFrameDef getIUFrame() {
        // The frame id is read from the panel's own Dialog row.
        Integer frameId = queryInteger(SQL.GET_FRAME, pack(getId()));
        return frameId == null ? null : new ISFrameDef(getConnectionDef(), frameId.intValue());
    }

    public void setIUFrame(ISFrameDef frame) {
        // A null frame stores NULL in FrameId_, after which getIUFrame returns null.
        update(SQL.SET_FRAME, pack(frame == null ? null : new Integer(frame.getId()), getId()));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_FRAME = "SELECT FrameId_ FROM Dialog WHERE DialogId=?";
        private static final String SET_FRAME = "UPDATE Dialog SET FrameId_=? WHERE DialogId=?";
    }
}
