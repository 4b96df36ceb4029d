package com.installshield.ui.controls;

/**
 * A radio button at run time.
 */
public interface ISRadioButton extends ISControl {
}
