package com.installshield.ui.controls;

/**
 * A label whose text flows over several lines at run time.
 */
public interface ISFlowLabel extends ISControl {
}
