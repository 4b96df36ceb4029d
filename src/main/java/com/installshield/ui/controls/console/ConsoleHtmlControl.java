package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISHtmlControl;
import com.installshield.util.TTYDisplay;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * An HTML control on the console: prints its text (HTML) as plain text, a
 * paragraph, heading, list item, row or line break starting a new line and
 * a list item marked with "-".
 */
public class ConsoleHtmlControl extends DefaultConsoleControl implements ISHtmlControl {

    public void consoleInteraction(TTYDisplay tty) {
        tty.printLine(toText(getText()));
        tty.printLine();
    }

    /**
     * The text of an HTML document, its lines trimmed, without empty lines.
     */
    public static String toText(String html) {
        final StringBuffer text = new StringBuffer();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            public void handleText(char[] data, int pos) {
                text.append(data);
            }

            public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
                // LI is tested before breaksFlow, so a list item gets a "- " marker on a new line
                // instead of a bare break.
                if (tag == HTML.Tag.LI)
                    text.append("\n- ");
                else if (tag.breaksFlow())
                    text.append('\n');
            }

            public void handleEndTag(HTML.Tag tag, int pos) {
                if (tag.breaksFlow())
                    text.append('\n');
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
                if (tag.breaksFlow())
                    text.append('\n');
            }
        };
        try {
            // The third argument makes the parser ignore any charset declaration in the document,
            // since the reader already holds characters.
            new ParserDelegator().parse(new StringReader(html), callback, true);
        } catch (IOException e) {
            // If parsing fails, the raw HTML is printed rather than nothing.
            return html;
        }
        StringBuffer lines = new StringBuffer();
        String[] all = text.toString().split("\n");
        for (int i = 0; i < all.length; i++) {
            String line = all[i].trim();
            // Consecutive breaks such as "</p><p>" leave empty pieces, which are dropped here. For
            // example, "<p> a </p><p>b</p>" gives "a\nb".
            if (line.length() > 0)
                lines.append(lines.length() > 0 ? "\n" : "").append(line);
        }
        return lines.toString();
    }
}
