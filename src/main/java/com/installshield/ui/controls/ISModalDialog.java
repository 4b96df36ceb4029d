package com.installshield.ui.controls;

/**
 * A modal dialog of the dialog database at run time.
 */
public interface ISModalDialog extends ISContainer {
}
