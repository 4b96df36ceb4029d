package com.installshield.util.sort;

/**
 * Sorts arrays in place with an ObjectCompare.
 */
public class SortUtils {

    /**
     * Quicksort of the whole array; equal elements may change order.
     */
    public static void qsort(Object[] a, ObjectCompare c) {
        // An empty array gives hi = -1, so nothing is done.
        qsort(a, 0, a.length - 1, c);
    }

    private static void qsort(Object[] a, int lo, int hi, ObjectCompare c) {
        while (lo < hi) {
            // >>> 1 gives the right midpoint even if lo + hi overflows int.
            Object pivot = a[(lo + hi) >>> 1];
            int i = lo;
            int j = hi;
            while (i <= j) {
                // These scans stop at the pivot itself, so i and j stay within lo..hi.
                while (c.compareTo(a[i], pivot) < 0)
                    i++;
                while (c.compareTo(a[j], pivot) > 0)
                    j--;
                if (i <= j) {
                    Object t = a[i];
                    a[i] = a[j];
                    a[j] = t;
                    i++;
                    j--;
                }
            }
            // recurse into the smaller part, loop on the larger one
            if (j - lo < hi - i) {
                // Recursing only into the smaller part keeps the stack depth logarithmic.
                qsort(a, lo, j, c);
                lo = i;
            } else {
                qsort(a, i, hi, c);
                hi = j;
            }
        }
    }
}
