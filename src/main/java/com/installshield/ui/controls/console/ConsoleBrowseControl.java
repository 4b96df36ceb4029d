package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISBrowseControl;

/**
 * A browse control on the console: asks for the path of a folder as a text
 * field does, its text being the question; Enter keeps the folder shown.
 */
public class ConsoleBrowseControl extends ConsoleTextField implements ISBrowseControl {
}
