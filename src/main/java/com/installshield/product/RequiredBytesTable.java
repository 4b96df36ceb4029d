/*
 * Keeps a running byte count per directory string in a Hashtable of Long values. addBytes
 * accumulates into that count, the table form merges another table entry by entry, and
 * getTotalBytes sums all directories.
 */
package com.installshield.product;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The disk space an operation needs, in bytes, by directory.
 */
public class RequiredBytesTable {
    private Hashtable bytes = new Hashtable();

    public RequiredBytesTable() {
    }

    public void addBytes(String directory, long n) {
        // A directory not yet present reads as 0, so the first add stores n itself; adding 100 and
        // then 50 to "/opt" leaves 150.
        bytes.put(directory, new Long(getBytes(directory) + n));
    }

    public void addBytes(RequiredBytesTable table) {
        Enumeration e = table.bytes.keys();
        while (e.hasMoreElements()) {
            String directory = (String)e.nextElement();
            addBytes(directory, table.getBytes(directory));
        }
    }

    public long getBytes(String directory) {
        Long n = (Long)bytes.get(directory);
        return n != null ? n.longValue() : 0;
    }

    public long getTotalBytes() {
        long total = 0;
        Enumeration e = bytes.elements();
        while (e.hasMoreElements())
            total += ((Long)e.nextElement()).longValue();
        return total;
    }
}
