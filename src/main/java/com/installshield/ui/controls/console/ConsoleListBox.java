package com.installshield.ui.controls.console;

/**
 * A list box on the console, asked as a combo box is: a numbered choice among
 * its items (property "Items"), the item chosen being its answer.
 */
public class ConsoleListBox extends ConsoleComboBox {
}
