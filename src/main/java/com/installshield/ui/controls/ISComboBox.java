package com.installshield.ui.controls;

/**
 * A combo box at run time.
 */
public interface ISComboBox extends ISControl {
}
