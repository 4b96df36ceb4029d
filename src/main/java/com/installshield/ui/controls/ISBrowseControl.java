package com.installshield.ui.controls;

/**
 * A text field with a button to browse for a file or directory at run time.
 */
public interface ISBrowseControl extends ISControl {
}
