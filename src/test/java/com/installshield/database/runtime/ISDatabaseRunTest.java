/*
 * Runs a wizard against a dialog database read from its home's res/isdb resource. One test asks
 * the Account question panel through a scripted UI and resolves the answers as $V variables. One
 * writes an unreadable script there and expects the services to fail. One runs the whole wizard,
 * whose onBegin and onEnd events reach Handlers through the UUIDs the database gives them.
 */
package com.installshield.database.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.installshield.database.ConnectionDef;
import com.installshield.database.ConnectionManager;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISQuestionPanelDef;
import com.installshield.event.wizard.WizardContext;
import com.installshield.util.MainRunner;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.DatabaseVariableMethod;
import com.installshield.wizard.PrintAction;
import com.installshield.wizard.TestUI;
import com.installshield.wizard.TestWizardHome;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class ISDatabaseRunTest {

    /** Answers each question with the next of its answers; "" takes the default. */
    public static class AnsweringUI extends TestUI {
        /**
         * Consumed in order, one per prompt; a panel asking more questions than there are answers
         * runs past the end of the array.
         */
        private String[] answers;
        private int next = 0;
        /**
         * Every prompt shown, each followed by a bar, so a test can check both their order and
         * their count.
         */
        String prompts = "";

        AnsweringUI(String[] answers) {
            this.answers = answers;
        }

        public UserInputResponse userInputRequested(UserInputRequest request) {
            prompts += request.getPrompt() + "|";
            UserInputResponse response = new UserInputResponse();
            response.setResponseText(answers[next++]);
            return response;
        }
    }

    /** The handlers of the wizard's onBegin and onEnd events. */
    public static class Handlers {
        /**
         * Static, while end is an instance method; the database names both as class name plus
         * method name.
         */
        public static void begin(WizardContext context) throws Exception {
            ISDatabaseDef db = context.getServices().getISDatabase().getDatabaseDef();
            // Asks the Account questions before printing, so the answers are in place before later
            // output resolves them.
            context.getWizard().getQuestionManager().askQuestions((ISQuestionPanelDef) db.getPanel("Account"));
            System.out.println("begin");
        }

        public void end(WizardContext context) {
            System.out.println("end of " + context.getWizard().getId());
        }
    }

    /**
     * Writes a wizard home holding, as its resource "isdb", a dialog database
     * with a question panel and the wizard's onBegin and onEnd events.
     */
    private static File home(Wizard wizard, WizardBean root) throws Exception {
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        ISQuestionPanelDef panel = db.createQuestionPanel("Account", db.createFrame("Main"));
        panel.addQuestion("user", "Your name?", "nobody");
        panel.addQuestion("shell", "Your shell?", "/bin/sh");
        // These UUIDs are what the wizard's onBegin and onEnd event names must match in the third
        // test.
        db.createEvent("onBegin", "begin-uuid").addJavaAction(Handlers.class.getName() + ".begin", 1);
        db.createEvent("onEnd", "end-uuid").addJavaAction(Handlers.class.getName() + ".end", 1);
        File home = TestWizardHome.write(wizard, root);
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        db.writeScript(out);
        out.close();
        // The script is already in res/isdb, so the temporary database is not needed after this.
        db.shutdown();
        return home;
    }

    @Test
    public void recordsTheAnswersToAQuestionPanelAsVariablesThatLaterStringsResolve() throws Exception {
        Wizard wizard = Wizard.loadWizard(home(new Wizard(), new WizardSequence()).getPath(), new String[0]);
        // Alice answers the name; the empty answer takes the shell question's default, /bin/sh.
        AnsweringUI ui = new AnsweringUI(new String[] {"Alice", ""});
        wizard.setUI(ui);
        WizardServices services = wizard.getServices();
        ISDatabase db = services.getISDatabase();
        // Lets $V(...) in resolved strings reach the database's variables.
        services.addStringResolverMethod(new DatabaseVariableMethod(db));
        assertNull(db.getVariable("user"));

        wizard.getQuestionManager().askQuestions((ISQuestionPanelDef) db.getDatabaseDef().getPanel("Account"));

        assertEquals("Your name?|Your shell?|", ui.prompts);
        assertEquals("Alice uses /bin/sh", services.resolveString("$V(user) uses $V(shell)"));
        assertNull(db.getEventByUUID("no-such-uuid"));
        ConnectionManager.shutdown();
    }

    @Test
    public void aDialogDatabaseThatCannotBeOpenedMakesTheServicesReportItUnavailable() throws Exception {
        File home = TestWizardHome.write(new Wizard(), new WizardSequence());
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        // An unfinished CREATE TABLE statement, so replaying the script cannot succeed.
        out.write("CREATE TABLE broken (".getBytes());
        out.close();
        try {
            Wizard.loadWizard(home.getPath(), new String[0]).getServices().getISDatabase();
            fail("database opened");
        } catch (ServiceException e) {
            // The test expects exactly this error code from the failed open.
            assertEquals(305, e.getErrorCode());
        }
    }

    @Test
    public void runsTheWizardsOnBeginAndOnEndEventsThroughTheirHandlers() throws Exception {
        Wizard wizard = new Wizard();
        wizard.setOnBeginEventName("begin-uuid");
        wizard.setOnEndEventName("end-uuid");
        PrintAction print = new PrintAction();
        // Resolved when the action runs, after onBegin has asked the questions; the expected
        // output needs user to hold its default, nobody.
        print.setText("hello $V(user)");
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {print});
        File home = home(wizard, root);

        MainRunner r = MainRunner.run("run", new String[] {"-home", home.getPath()});

        // Standard error of the run serves as the failure message.
        assertEquals(r.err, 0, r.exitCode);
        // begin from onBegin, then the print action, then the line from onEnd.
        assertEquals("begin\nhello nobody\nend of " + wizard.getId() + "\n", r.out);
    }
}
