package hello;

import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogFrameContext;
import com.installshield.ui.controls.console.ConsoleFrame;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.wizard.console.ConsoleWizardUI;

/**
 * The example's console event handlers, bound to its dialogs in the dialog
 * database: the frame prints its heading before a panel and the navigation
 * menu after it; a panel shows its controls.
 */
public class ConsoleHandlers {

    public void heading(ISDialogFrameContext context) {
        ((ConsoleFrame) context.getISFrame()).consoleInteraction();
    }

    public void content(ISDialogContext context) {
        ((ConsolePanel) context.getISPanel()).consoleInteraction();
    }

    public void navigation(ISDialogFrameContext context) {
        ConsoleWizardUI ui = (ConsoleWizardUI) context.getWizard().getUI();
        ui.setNavigationEnabled(true);
        ui.displayOptions();
    }
}
