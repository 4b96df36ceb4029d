package com.installshield.ui.controls;

/**
 * A control that shows an image at run time.
 */
public interface ISImageControl extends ISControl {
}
