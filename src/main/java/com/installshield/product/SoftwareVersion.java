/*
 * Holds a four-part version as trimmed, non-null strings and orders, hashes and prints it by one
 * shared rule. compareTo walks the parts in order through comparePart, which treats an empty part
 * as 0. comparePart compares numerically when both parts parse as longs and by string order
 * otherwise. equals and hashCode follow the same rule, so 1.0 equals 1 and 01 equals 1.
 */
package com.installshield.product;

/**
 * A version in four parts: major, minor, maintenance and update. An empty
 * part is absent; the string form joins the parts present with dots.
 */
public class SoftwareVersion {
    private String major = "";
    private String minor = "";
    private String maintenance = "";
    private String update = "";

    public SoftwareVersion() {
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        // Null becomes "" and whitespace is trimmed, so every part is a non-null string that
        // comparePart and hashCode can call length() on.
        this.major = major != null ? major.trim() : "";
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor != null ? minor.trim() : "";
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance != null ? maintenance.trim() : "";
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update != null ? update.trim() : "";
    }

    private String[] parts() {
        return new String[] {major, minor, maintenance, update};
    }

    /**
     * Compares part by part, numerically where both parts are numbers; an
     * absent part counts as 0.
     */
    public int compareTo(SoftwareVersion other) {
        String[] a = parts();
        String[] b = other.parts();
        for (int i = 0; i < a.length; i++) {
            // The first differing part decides; 2.10 against 2.9 compares minor 10 with 9 as
            // numbers and returns 1.
            int c = comparePart(a[i], b[i]);
            if (c != 0)
                return c;
        }
        return 0;
    }

    private static int comparePart(String a, String b) {
        if (a.length() == 0)
            a = "0";
        if (b.length() == 0)
            b = "0";
        try {
            long x = Long.parseLong(a);
            long y = Long.parseLong(b);
            return x < y ? -1 : (x == y ? 0 : 1);
        } catch (NumberFormatException e) {
            // Reached when either part is not a number, so "1a" against "2" compares as strings
            // and sorts first.
            return a.compareTo(b);
        }
    }

    public boolean equals(Object o) {
        return o instanceof SoftwareVersion && compareTo((SoftwareVersion)o) == 0;
    }

    /**
     * Agrees with compareTo: each part hashed by its number where it is one.
     */
    public int hashCode() {
        String[] p = parts();
        int h = 0;
        for (int i = 0; i < p.length; i++) {
            // An empty part hashes like "0", matching comparePart, so 1 and 1.0 get the same hash.
            String part = p[i].length() == 0 ? "0" : p[i];
            int ph;
            try {
                long n = Long.parseLong(part);
                ph = (int)(n ^ (n >>> 32));
            } catch (NumberFormatException e) {
                ph = part.hashCode();
            }
            h = 31 * h + ph;
        }
        return h;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        String[] p = parts();
        for (int i = 0; i < p.length; i++) {
            // Absent parts are skipped rather than printed as empty, so a version with only major
            // 3 and update 4 prints as "3.4".
            if (p[i].length() > 0) {
                if (b.length() > 0)
                    b.append('.');
                b.append(p[i]);
            }
        }
        return b.toString();
    }
}
