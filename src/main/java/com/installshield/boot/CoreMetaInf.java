package com.installshield.boot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A meta file of named values in the form of a jar manifest's main section:
 * "Name: value" lines of at most 72 bytes, longer ones continued on lines
 * that start with a space, ended by an empty line. Values are UTF-8.
 */
public class CoreMetaInf {
    /**
     * Names kept in the order they were first set, for write; the table holds their values.
     */
    private Vector names = new Vector();
    private Hashtable values = new Hashtable();

    /**
     * Returns the meta file as it is written.
     */
    public InputStream getInputStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    protected String getValue(String name) {
        return (String)values.get(name);
    }

    /**
     * Reads the values of a meta file; they replace the values of the same
     * names.
     */
    public void read(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        CoreFileUtils.copy(in, all);
        byte[] b = all.toByteArray();
        ByteArrayOutputStream line = null;
        int i = 0;
        // The "<=" lets the loop reach the end once more as an empty line, so the last value is
        // stored even without a closing blank line.
        while (i <= b.length) {
            int end = i;
            while (end < b.length && b[end] != '\r' && b[end] != '\n')
                end++;
            // A line starting with a space continues the previous one, and that space is dropped.
            if (end > i && b[i] == ' ' && line != null) {
                line.write(b, i + 1, end - i - 1);
            } else {
                if (line != null)
                    putLine(new String(line.toByteArray(), "UTF-8"));
                // an empty line ends the main section
                if (end == i)
                    break;
                line = new ByteArrayOutputStream();
                line.write(b, i, end - i);
            }
            // "\r\n" counts as a single line end; a lone '\r' or '\n' also ends a line.
            if (end < b.length && b[end] == '\r' && end + 1 < b.length && b[end + 1] == '\n')
                end++;
            i = end + 1;
        }
    }

    private void putLine(String line) throws IOException {
        int colon = line.indexOf(": ");
        // A line with no ": ", or with it at the start, is rejected. An empty value ("Name: ") is
        // allowed.
        if (colon <= 0)
            throw new IOException("invalid meta file line: " + line);
        setValue(line.substring(0, colon), line.substring(colon + 2));
    }

    /**
     * Sets a value; null removes it. Values are written in the order their
     * names were first set.
     */
    protected void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
            names.removeElement(name);
        } else {
            if (!values.containsKey(name))
                names.addElement(name);
            values.put(name, value);
        }
    }

    public void write(OutputStream out) throws IOException {
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.elementAt(i);
            byte[] b = (name + ": " + values.get(name)).getBytes("UTF-8");
            // The first line holds 72 bytes and each continuation holds 71 plus its leading space,
            // so no line goes over 72. Splitting is by bytes and may cut a UTF-8 character in two,
            // but read joins the bytes before decoding, so the character comes back whole.
            int n = Math.min(72, b.length);
            out.write(b, 0, n);
            while (n < b.length) {
                out.write("\r\n ".getBytes("UTF-8"));
                int m = Math.min(71, b.length - n);
                out.write(b, n, m);
                n += m;
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The empty line that ends the main section.
        out.write("\r\n".getBytes("UTF-8"));
    }
}
