package hello;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISActionDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.designtime.ISTextFieldDef;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the example's dialog database: the panels of its installer and
 * uninstaller, with the console handlers bound to them. Run it with the file
 * to write, the isdb the build command reads.
 */
public class Dialogs {

    public static void main(String[] args) throws Exception {
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        ISFrameDef frame = db.createFrame("Main");
        frame.setTitle("Hello World");
        frame.setConsoleClassName(ConsoleHandlers.class.getName());
        frame.createDialogEvent("preConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "heading");
        frame.createDialogEvent("postConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "navigation");

        label(panel(db, frame, "Welcome", "Welcome"), "This installs Hello World on your computer.");
        ISTextFieldDef folder = panel(db, frame, "Destination", "Destination").createTextField();
        folder.setProperty("Text", "Install Hello World in:");
        folder.setProperty("Variable", "INSTALL_DIR");
        db.setVariableValue("INSTALL_DIR", "$J(user.home)/hello-world");
        label(panel(db, frame, "Installed", "Installed"), "Hello World is installed in $V(INSTALL_DIR). Run $V(INSTALL_DIR)/bin/hello to start it.");
        label(panel(db, frame, "Uninstall", "Uninstall"), "This removes Hello World from your computer.");
        label(panel(db, frame, "Uninstalled", "Uninstalled"), "Hello World was removed.");

        OutputStream out = new FileOutputStream(args[0]);
        db.writeScript(out);
        out.close();
        db.shutdown();
    }

    private static void label(ISPanelDef panel, String text) {
        panel.createFlowLabel().setProperty("Text", text);
    }

    private static ISPanelDef panel(ISDatabaseDef db, ISFrameDef frame, String name, String title) throws Exception {
        ISPanelDef panel = db.createPanel(name, frame);
        panel.setTitle(title);
        panel.setConsoleClassName(ConsoleHandlers.class.getName());
        panel.createDialogEvent("consoleInteraction", "console", ISActionDef.JAVA_METHOD, "content");
        return panel;
    }
}
