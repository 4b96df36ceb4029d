package com.installshield.wizardx.progress;

import com.installshield.wizard.DefaultProgressRenderer;

/**
 * The progress renderer of the wizard's own actions: the status text and the
 * percent complete, drawn by the default renderer's implementations.
 */
public class StandardProgressRenderer extends DefaultProgressRenderer {
}
