package com.installshield.ui.controls;

/**
 * A check box at run time.
 */
public interface ISCheckBox extends ISControl {
}
