package com.installshield.ui.controls;

/**
 * A control that shows HTML text at run time.
 */
public interface ISHtmlControl extends ISControl {
}
