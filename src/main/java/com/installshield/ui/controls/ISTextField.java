package com.installshield.ui.controls;

/**
 * A text field at run time.
 */
public interface ISTextField extends ISControl {
}
