package com.installshield.util;

/**
 * The font of a window of the dialog database: its name, style (the
 * java.awt.Font style bits) and point size.
 */
public class FontDef {
    private String name;
    /**
     * Bits as in java.awt.Font: PLAIN 0, BOLD 1, ITALIC 2, so 3 is bold italic.
     */
    private int style;
    private int size;

    public FontDef(String name, int style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }
}
