/*
 * Runs the console interface end to end against a dialog database. writeHome defines a frame,
 * panels, a question panel, a modal dialog and a help event whose console events call methods of
 * Handlers by name. It then writes the database script beside a wizard tree of CustomDialog beans
 * and CountAction. start runs that home with scripted lines as standard input. The tests match the
 * output piece by piece with assertInOrder and check the exit code, which a cancel sets.
 */
package com.installshield.wizard.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISActionDef;
import com.installshield.database.designtime.ISComboBoxDef;
import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.designtime.ISQuestionPanelDef;
import com.installshield.database.designtime.ISTextFieldDef;
import com.installshield.event.ui.HelpContext;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.event.ui.ISDialogFrameContext;
import com.installshield.event.ui.ISModalDialogContext;
import com.installshield.event.ui.UIEvent;
import com.installshield.qjml.QJML;
import com.installshield.ui.controls.console.ConsoleComboBox;
import com.installshield.ui.controls.console.ConsoleFrame;
import com.installshield.ui.controls.console.ConsoleModalDialog;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.util.MainRunner;
import com.installshield.wizard.AccessibilityMode;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.TestWizardHome;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizardx.panels.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class ConsoleWizardUITest {

    /** The console handlers of the dialog database's frame, panels and modal dialog. */
    public static class Handlers {
        /**
         * Called by the frame's pre console interaction event. The cast holds only when the dialog
         * runs in the console interface.
         */
        public void heading(ISDialogFrameContext context) {
            ((ConsoleFrame) context.getISFrame()).consoleInteraction();
        }

        public void content(ISDialogContext context) {
            ((ConsolePanel) context.getISPanel()).consoleInteraction();
        }

        /** Shows the panel; the choice "other" opens the event dialog "Custom". */
        public void options(ISDialogContext context) {
            ConsolePanel panel = (ConsolePanel) context.getISPanel();
            panel.consoleInteraction();
            // Index 2 is the third item of "red,green,other", so only choosing "other" opens the
            // Custom dialog.
            if (((ConsoleComboBox) panel.getComboBoxControl("color")).getSelectedIndex() == 2) {
                // The code the dialog returns is printed for the cancel test to find.
                int r = ((ConsoleWizardUI) context.getWizard().getUI()).displayEventDialog("Custom", context.getWizard(), context.getServices());
                System.out.println("The color dialog returned " + r + ".");
            }
        }

        /** Shows which console panel a question panel's dialog got, and the answer. */
        public void question(ISDialogContext context) {
            // No interaction runs here. The question test still expects "Your name?" before this
            // line, which prints the panel class and the answer.
            System.out.println(context.getISPanel().getClass().getSimpleName() + " " + context.getServices().resolveString("$V(user)"));
        }

        public void navigation(ISDialogFrameContext context) {
            ConsoleWizardUI ui = (ConsoleWizardUI) context.getWizard().getUI();
            // Navigation is enabled first; displayOptions then shows the choices the tests answer,
            // such as "2 for Previous".
            ui.setNavigationEnabled(true);
            ui.displayOptions();
        }

        public void dialog(ISModalDialogContext context) {
            ((ConsoleModalDialog) context.getISModalDialog()).consoleInteraction();
        }

        public void help(HelpContext context) {
            // The bean is taken to be a CustomDialog. Help on Welcome prints "Help: Type your
            // name." and then shows About, whose title "About this wizard" follows in the output.
            System.out.println("Help: " + context.getWizardBean().resolveString(((CustomDialog) context.getWizardBean()).getHelpString()));
            ((ConsoleWizardUI) context.getWizardUI()).displayModalDialog("About");
        }
    }

    /** An action that reports its progress in four steps, then greets the user. */
    public static class CountAction extends AsynchronousWizardAction {
        public void execute(WizardBeanEvent event) {
            // Four updates, from 25 to 100 percent. The first test expects "Step 4 of 4" and a
            // full bar at 100%.
            for (int i = 1; i <= 4; i++) {
                getState().setStatusDescription("Step " + i + " of 4");
                getState().setPercentComplete(i * 25);
            }
            // user and color are the variables written by the Welcome text field and the Options
            // combo box.
            System.out.println(resolveString("Hello $V(user), you chose $V(color)."));
        }
    }

    private static ISPanelDef panel(ISDatabaseDef db, String name, String title, ISFrameDef frame, String handler) throws Exception {
        // Every panel names Handlers as its console class and has a consoleInteraction event that
        // calls the given handler method.
        ISPanelDef panel = db.createPanel(name, frame);
        panel.setTitle(title);
        panel.setConsoleClassName(Handlers.class.getName());
        panel.createDialogEvent("consoleInteraction", "console", ISActionDef.JAVA_METHOD, handler);
        return panel;
    }

    private static void label(ISContainerDef container, String text) {
        container.createFlowLabel().setProperty("Text", text);
    }

    private static CustomDialog dialog(String panelId, String help) {
        CustomDialog dialog = new CustomDialog();
        dialog.setPanelId(panelId);
        dialog.setHelpString(help);
        return dialog;
    }

    /**
     * Writes a wizard home that runs in the console: panels Welcome (a text
     * field, help), Options (a choice; "other" opens the event dialog Custom),
     * an action, and Done; help shows the modal dialog About.
     */
    public static File writeHome() throws Exception {
        // A temporary database. It is dumped below as a script into res/isdb and then shut down.
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        ISFrameDef frame = db.createFrame("Main");
        frame.setConsoleClassName(Handlers.class.getName());
        frame.createDialogEvent("preConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "heading");
        frame.createDialogEvent("postConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "navigation");
        ISPanelDef welcome = panel(db, "Welcome", "Welcome", frame, "content");
        label(welcome, "This wizard asks for your name and a color.");
        ISTextFieldDef name = welcome.createTextField();
        name.setProperty("Text", "Your name:");
        name.setProperty("Variable", "user");
        // The title resolves the name typed on Welcome, for example "Options for Alice".
        ISComboBoxDef color = panel(db, "Options", "Options for $V(user)", frame, "options").createComboBox();
        color.setName("color");
        color.setProperty("Text", "Your color:");
        color.setProperty("Items", "red,green,other");
        color.setProperty("Variable", "color");
        // Shares the variable color with the combo box, so the field's default is the current
        // choice, shown as "Color: [other]".
        ISTextFieldDef own = panel(db, "Custom", "Your own color", frame, "content").createTextField();
        own.setProperty("Text", "Color:");
        own.setProperty("Variable", "color");
        label(panel(db, "Done", "Done", frame, "content"), "Thank you, $V(user).");
        ISQuestionPanelDef account = db.createQuestionPanel("Account", frame);
        account.setConsoleClassName(Handlers.class.getName());
        account.createDialogEvent("consoleInteraction", "console", ISActionDef.JAVA_METHOD, "question");
        // The question sets user, with "nobody" as its default. The question test answers Alice
        // and expects it back from $V(user).
        account.addQuestion("user", "Your name?", "nobody");
        ISModalDialogDef about = db.createModalDialog("About");
        about.setTitle("About this wizard");
        about.setConsoleClassName(Handlers.class.getName());
        about.createDialogEvent("consoleInteraction", "console", ISActionDef.JAVA_METHOD, "dialog");
        label(about, "A modal dialog of the dialog database.");

        Wizard wizard = new Wizard();
        ConsoleWizardUI ui = new ConsoleWizardUI();
        ui.setOnHelpMethod(Handlers.class.getName() + ".help");
        // The help event's id is derived from the wizard and this interface. Its Java action calls
        // Handlers.help, the same method set as the help method above.
        String help = UIEvent.getOnHelpEventUUID(wizard, ui);
        db.createEvent(help, help).addJavaAction(Handlers.class.getName() + ".help", 1);
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {dialog("Welcome", "Type your name."), dialog("Options", ""), new CountAction(), dialog("Done", "")});
        // This call writes wizard.xml with TestUI and adds two startup beans. The console
        // interface replaces TestUI below, and the file is written again.
        File home = TestWizardHome.write(wizard, root);
        wizard.setInterfaces(new WizardUI[] {ui});
        wizard.setInterfaceName(ConsoleWizardUI.INTERFACE_NAME);
        // These join the two startup beans TestWizardHome already added.
        wizard.addStartupBean(new ConsoleMode());
        wizard.addStartupBean(new AccessibilityMode());
        QJML.write(wizard, Wizard.class, new File(home, "res/wizard.xml").getPath());
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        db.writeScript(out);
        out.close();
        db.shutdown();
        return home;
    }

    /** Runs the wizard of a new home with the lines as its input. */
    private static MainRunner start(String[] args, String[] lines) throws Exception {
        String[] all = new String[args.length + 2];
        all[0] = "-home";
        // Each run gets a fresh home, so runs share no database or files.
        all[1] = writeHome().getPath();
        System.arraycopy(args, 0, all, 2, args.length);
        StringBuffer input = new StringBuffer();
        // Each line ends in a newline: {"Alice", ""} gives "Alice\n\n".
        for (int i = 0; i < lines.length; i++)
            input.append(lines[i]).append('\n');
        return MainRunner.run("run", all, input.toString());
    }

    /** Asserts that the parts come in the output in this order. */
    public static void assertInOrder(String out, String[] parts) {
        // at moves past each match, so the parts must appear in order and must not overlap. In "ab
        // ab", the parts "ab", "ab" match at 0 and then at 3.
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            int found = out.indexOf(parts[i], at);
            assertTrue("\"" + parts[i] + "\" after " + at + " in:\n" + out, found >= 0);
            at = found + parts[i].length();
        }
    }

    @Test
    public void navigatesTakesInputRefusesAnOutOfRangeChoiceShowsProgressAndFinishes() throws Exception {
        // One entry per answer, in prompt order. The expected output shows a refused choice, the
        // help and About dialog, an out-of-range number, a step back to Welcome, the action's
        // progress and the Finish prompt.
        MainRunner r = start(new String[0], new String[] {
            "Alice", "2", "4", "5", "", "1", "7", "2", "2", "", "", "", "", "3"});

        // Output and errors together form the message, so a failure shows the whole run.
        assertEquals(r.out + r.err, 0, r.exitCode);
        assertInOrder(r.out, new String[] {
            "Welcome", "This wizard asks for your name and a color.", "Your name: ", "Invalid choice, please try again.",
            "Help: Type your name.", "About this wizard", "A modal dialog of the dialog database.",
            "-----", "Your name: [Alice]", "Options for Alice", "3. other", "Please enter a number from 1 to 3.",
            "2 for Previous", "Welcome", "Your name: [Alice]", "Enter the number of your choice [2]",
            "Step 4 of 4", "[||||||||||] 100%", "Hello Alice, you chose green.", "Thank you, Alice.",
            "Press 3 to Finish or 5 to Redisplay [3]"});
    }

    @Test
    public void aCancelIsConfirmedFirstAndEndsTheWizardWithExitCode1000() throws Exception {
        MainRunner r = start(new String[] {"-console"}, new String[] {
            "Bob", "", "3", "teal", "3", "2", "1", "3", "1"});

        // The process keeps the low 8 bits of 1000: 0x3E8 becomes 0xE8, which is 232.
        assertEquals(r.out + r.err, 1000 & 0xff, r.exitCode);
        assertInOrder(r.out, new String[] {
            "Your own color", "Color: [other]", "Are you sure you want to exit the wizard?",
            "The color dialog returned 0.", "Are you sure you want to exit the wizard?"});
        // CountAction never printed its greeting, so the wizard ended before reaching the action.
        assertTrue(r.out, r.out.indexOf("Hello") < 0);
    }

    @Test
    public void aQuestionPanelsDialogShowsTheConsoleQuestionPanel() throws Exception {
        File home = writeHome();
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {dialog("Account", ""), dialog("Done", "")});
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        // The tree is replaced after writeHome, so this run shows Account and Done only.
        QJML.write(tree, WizardTree.class, new File(home, "res/wizardTree.xml").getPath());

        // "Alice" answers the question, and the empty lines take the defaults of the prompts that
        // follow.
        MainRunner r = MainRunner.run("run", new String[] {"-home", home.getPath()}, "Alice\n\n\n");

        assertEquals(r.out + r.err, 0, r.exitCode);
        assertInOrder(r.out, new String[] {"Your name?", "ConsoleQuestionPanel Alice", "Thank you, Alice."});
    }

    /** Writes a home and prints its path, to run it by hand. */
    public static void main(String[] args) throws Exception {
        System.out.println(writeHome().getPath());
    }
}
