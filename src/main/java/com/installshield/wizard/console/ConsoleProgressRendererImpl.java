/*
 * Holds the two links a console progress renderer needs: the renderer whose progress it draws and
 * the console wizard interface it draws through. Subclasses do the drawing and reach both through
 * the getters, which return null until the matching setters are called.
 */
package com.installshield.wizard.console;

import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.ProgressRendererImpl;

/**
 * The console side of a progress renderer, drawn through the console
 * wizard interface's display.
 */
public abstract class ConsoleProgressRendererImpl implements ProgressRendererImpl {
    private ConsoleWizardUI consoleWizardUI;
    private ProgressRenderer progressRenderer;

    public ConsoleWizardUI getConsoleWizardUI() {
        return consoleWizardUI;
    }

    public ProgressRenderer getProgressRenderer() {
        return progressRenderer;
    }

    public void setConsoleWizardUI(ConsoleWizardUI consoleWizardUI) {
        this.consoleWizardUI = consoleWizardUI;
    }

    public void setProgressRenderer(ProgressRenderer progressRenderer) {
        this.progressRenderer = progressRenderer;
    }
}
