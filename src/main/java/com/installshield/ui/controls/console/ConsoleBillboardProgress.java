package com.installshield.ui.controls.console;

/**
 * A billboard progress control on the console: its billboards are images,
 * so it shows its text and the action's progress as a progress control does.
 */
public class ConsoleBillboardProgress extends ConsoleStandardProgress {
}
