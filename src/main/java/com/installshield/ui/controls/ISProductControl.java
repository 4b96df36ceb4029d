package com.installshield.ui.controls;

/**
 * A list of the suite's products to choose from at run time.
 */
public interface ISProductControl extends ISControl {
}
