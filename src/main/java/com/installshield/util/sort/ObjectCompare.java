package com.installshield.util.sort;

/**
 * Orders two objects for SortUtils: negative when the first comes first,
 * zero when they are equal, positive when the second comes first.
 */
public interface ObjectCompare {
    /**
     * qsort relies on the pivot comparing equal to itself.
     */
    public int compareTo(Object o1, Object o2);
}
