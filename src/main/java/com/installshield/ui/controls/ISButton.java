package com.installshield.ui.controls;

/**
 * A button at run time.
 */
public interface ISButton extends ISControl {
}
