package com.installshield.util;

import java.awt.Dimension;
import java.awt.FontMetrics;

/**
 * Helpers for laying out dialogs of the dialog database, whose sizes are
 * given in dialog units: a horizontal unit is a quarter of the font's average
 * character width, a vertical unit an eighth of its height.
 */
public class UIUtils {
    private static final String AVERAGE_SAMPLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Converts a size in dialog units to pixels with the metrics of a font;
     * e.g. 4 x 8 units are one average character wide and one line high.
     */
    public static Dimension toPixels(FontMetrics fm, Dimension units) {
        // The 52-letter width over 26 is twice the average width; +1 then /2 rounds it: 520 px
        // gives (20 + 1) / 2 = 10.
        int charWidth = (fm.stringWidth(AVERAGE_SAMPLE) / 26 + 1) / 2;
        int lineHeight = fm.getHeight();
        // +2 and +4 round to the nearest pixel: 6 units at 10 px give (60 + 2) / 4 = 15.
        return new Dimension((units.width * charWidth + 2) / 4, (units.height * lineHeight + 4) / 8);
    }
}
