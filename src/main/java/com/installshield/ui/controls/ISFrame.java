package com.installshield.ui.controls;

/**
 * A frame at run time: the window the panels are shown in.
 */
public interface ISFrame extends ISContainer {
}
