package com.installshield.ui.controls;

/**
 * A control to choose the locales to install at run time.
 */
public interface ISLocaleControl extends ISControl {
}
