package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.util.FontDef;

import java.awt.Font;

/**
 * A container shown as a window of its own: a frame or a modal dialog.
 */
public class ISWindowDef extends ISContainerDef {

    ISWindowDef(ConnectionDef def, int id) {
        super(def, id);
    }

    /**
     * Returns the window's font (Dialog.FontName, FontStyle, FontSize); a
     * column that is not set gives the plain 12 point "Dialog" font's value.
     */
    public FontDef getFontDef() {
        // Each column falls back on its own, e.g. only FontSize 14 set gives "Dialog", plain, 14.
        String name = queryString(SQL.GET_FONT_NAME, pack(getId()));
        // Three separate queries of the same Dialog row, one per column.
        Integer style = queryInteger(SQL.GET_FONT_STYLE, pack(getId()));
        Integer size = queryInteger(SQL.GET_FONT_SIZE, pack(getId()));
        return new FontDef(name != null ? name : "Dialog", style != null ? style.intValue() : Font.PLAIN, size != null ? size.intValue() : 12);
    }

    private static class SQL extends ISTableConst {
        private static final String GET_FONT_NAME = "SELECT FontName FROM Dialog WHERE DialogId=?";
        private static final String GET_FONT_STYLE = "SELECT FontStyle FROM Dialog WHERE DialogId=?";
        private static final String GET_FONT_SIZE = "SELECT FontSize FROM Dialog WHERE DialogId=?";
    }
}
