/*
 * Builds installer homes whose dialog database holds a control of each kind, runs their wizards in
 * the console in a separate JVM with scripted answers, and checks the printed lines in order; a
 * third test loads the same home in-process and builds its Controls panel in Swing. writeHome and
 * writeSuiteHome make the product tree with TestProductHome, define the frame, panels and controls
 * in a temporary ISDatabaseDef, and then call writeWizard. writeWizard stores the database script
 * and rewrites wizard.xml and wizardTree.xml. The database names Handlers and CountAction only by
 * class and method name, so the separate JVM loads them from the shared class path. Every
 * definition must be made before writeWizard, because writing the database also shuts it down.
 */
package com.installshield.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISActionDef;
import com.installshield.database.designtime.ISBillboardProgressDef;
import com.installshield.database.designtime.ISContainerDef;
import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISImageControlDef;
import com.installshield.database.designtime.ISListBoxDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.DynamicSuite;
import com.installshield.product.Product;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.ProductPanelSelectionReference;
import com.installshield.qjml.QJML;
import com.installshield.ui.controls.console.ConsoleButton;
import com.installshield.ui.controls.console.ConsolePanel;
import com.installshield.ui.controls.swing.SwingBillboardProgress;
import com.installshield.ui.controls.swing.SwingPanel;
import com.installshield.ui.controls.swing.SwingUninstallProductControl;
import com.installshield.util.MainRunner;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.console.ConsoleMode;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.console.ConsoleWizardUITest;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizardx.panels.CustomDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * A control of every kind the dialog database defines, on one panel, in the
 * console (a whole run: the answers reach their variables, a button tells
 * its listener, features and a suite's product and setup type are chosen by
 * number, the progress of an action shows on its panel) and in Swing.
 */
public class ControlKindsTest {

    /**
     * The console handlers of the panels Controls and Products; the frame's
     * and the other panels' are those of ConsoleWizardUITest.
     */
    public static class Handlers {
        /** Shows the controls, the button telling when it is pressed, then what was chosen. */
        public void controls(ISDialogContext context) throws ServiceException {
            // The wizard is set to the console UI only, so the panel given to a console handler is
            // a ConsolePanel.
            ConsolePanel panel = (ConsolePanel) context.getISPanel();
            ((ConsoleButton) panel.getButton("press")).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The expected output shows "The button Press me was pressed.", so the action
                    // command is the button text without its ampersand.
                    System.out.println("The button " + e.getActionCommand() + " was pressed.");
                }
            });
            // The listener is added before this call because this call asks each control in turn,
            // the button included, and the press must reach the listener.
            panel.consoleInteraction();
            // The feature bean "docs" reports whether it is still chosen after the feature control
            // was answered; with the test's input it prints "Documentation false".
            System.out.println("Documentation " + property(context, "docs", "active"));
        }

        /** Shows the product control, then what was chosen. */
        public void products(ISDialogContext context) throws ServiceException {
            ConsolePanel panel = (ConsolePanel) context.getISPanel();
            panel.consoleInteraction();
            // The "part" bean's "installer" property names the referenced installer's home (set by
            // setInstaller in writeSuiteHome), and its WizardServices give access to that
            // installer's own database.
            WizardServices part = context.getServices().getWizardServices((String) property(context, "part", "installer"));
            // With the test's input this prints "Part true Full": the reference was made active,
            // and Full was chosen among Part's installation types.
            System.out.println("Part " + property(context, "part", "active") + " " + part.getISDatabase().getDatabaseDef().getSelectedInstallationType());
        }

        /**
         * Reads a bean property of the product definition "/product.xml" through the product
         * service; any failure surfaces as a ServiceException to the handler.
         */
        private static Object property(ISDialogContext context, String beanId, String name) throws ServiceException {
            return ((ProductService) context.getServices().getService("productService")).getProductBeanProperty("/product.xml", beanId, name);
        }

    }

    /** An action showing the panel Progress while it reports its progress in four steps. */
    public static class CountAction extends AsynchronousWizardAction {
        /**
         * With a custom panel and the id "Progress", the wizard shows that panel while the action
         * runs, which is where the console test expects "Installing" and the step text.
         */
        public CountAction() {
            setUseCustomPanel(true);
            setPanelId("Progress");
        }

        public void execute(WizardBeanEvent event) {
            // Four steps of 25 percent each, so the last one sets "Step 4 of 4" and 100, which the
            // console shows as "[||||||||||] 100%"; the test checks only that final state.
            for (int i = 1; i <= 4; i++) {
                getState().setStatusDescription("Step " + i + " of 4");
                getState().setPercentComplete(i * 25);
            }
        }
    }

    /**
     * Sets the name and the Text and Variable properties, then returns the same definition so that
     * callers can set more properties on it or cast it. A null variable is passed for controls
     * that record no answer.
     */
    private static ISControlDef control(ISControlDef control, String name, String text, String variable) throws Exception {
        control.setName(name);
        control.setProperty("Text", text);
        control.setProperty("Variable", variable);
        return control;
    }

    /** A panel whose console handler is the method of Handlers, or "content" of ConsoleWizardUITest's. */
    private static ISPanelDef panel(ISDatabaseDef db, ISFrameDef frame, String name, String title, String handler) throws Exception {
        ISPanelDef panel = db.createPanel(name, frame);
        panel.setTitle(title);
        // The handler name "content" selects ConsoleWizardUITest's handler class; any other name
        // selects this class's Handlers, whose method of that name must exist.
        panel.setConsoleClassName((handler.equals("content") ? ConsoleWizardUITest.Handlers.class : Handlers.class).getName());
        // The console interaction event calls the named Java method of the panel's console class,
        // passing it the dialog context.
        panel.createDialogEvent("consoleInteraction", "console", ISActionDef.JAVA_METHOD, handler);
        return panel;
    }

    private static void write(ISDatabaseDef db, File home) throws Exception {
        // The script goes to res/isdb in the home, where the wizard run from that home reads its
        // dialog database.
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        db.writeScript(out);
        out.close();
        // After shutdown the definition object is not used again, so everything must be defined
        // before this call.
        db.shutdown();
    }

    private static CustomDialog dialog(String panelId) {
        // Each CustomDialog shows the database panel whose id it is given.
        CustomDialog dialog = new CustomDialog();
        dialog.setPanelId(panelId);
        return dialog;
    }

    /** A frame for the panels, with the console handlers of its heading and navigation. */
    private static ISFrameDef frame(ISDatabaseDef db) throws Exception {
        ISFrameDef frame = db.createFrame("Main");
        frame.setConsoleClassName(ConsoleWizardUITest.Handlers.class.getName());
        // The heading runs before and the navigation runs after each panel of this frame, both
        // from ConsoleWizardUITest's handlers.
        frame.createDialogEvent("preConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "heading");
        frame.createDialogEvent("postConsoleInteraction", "console", ISActionDef.JAVA_METHOD, "navigation");
        return frame;
    }

    /** Makes the home's wizard run the beans in the console with its dialog database. */
    private static File writeWizard(File home, ISDatabaseDef db, WizardBean[] beans) throws Exception {
        // The database is written first; wizard.xml, which TestProductHome wrote, is then read,
        // changed to the console UI only and written back.
        write(db, home);
        Wizard wizard = (Wizard) QJML.read(new File(home, "res/wizard.xml").toURI().toURL(), Wizard.class);
        wizard.setInterfaces(new WizardUI[] {new ConsoleWizardUI()});
        wizard.setInterfaceName(ConsoleWizardUI.INTERFACE_NAME);
        // The locales en and fr give the locale control its two choices, "1. English" and "2.
        // français".
        wizard.setAvailableLocales("en,fr");
        // ConsoleMode is added as a startup bean, so the run uses the console UI set above.
        wizard.addStartupBean(new ConsoleMode());
        QJML.write(wizard, Wizard.class, new File(home, "res/wizard.xml").getPath());
        // The home's wizard tree is replaced by a single sequence that runs the given beans in
        // array order.
        WizardSequence root = new WizardSequence();
        root.setBeans(beans);
        WizardTree wizardTree = new WizardTree();
        wizardTree.setRoot(root);
        QJML.write(wizardTree, WizardTree.class, new File(home, "res/wizardTree.xml").getPath());
        return home;
    }

    /**
     * A product (feature Documentation) installed through the panels
     * Controls (one control of each kind), Progress (shown by an action)
     * and Done.
     */
    public static File writeHome() throws Exception {
        Product product = new Product();
        product.setBeanId("product");
        product.setDisplayName("My App");
        product.setKey(TestProductHome.key("MYAPP", "1"));
        product.setInstallLocation("/opt/myapp");
        ProductTree tree = new ProductTree(product);
        // Both homes make the tree's uninstaller archive inactive before it is written.
        tree.getUninstallerArchive().setActive(false);
        ProductFeature docs = new ProductFeature();
        docs.setBeanId("docs");
        docs.setDisplayName("Documentation");
        docs.setKey(TestProductHome.key("DOCS", "1"));
        tree.add(product, docs);
        File home = new TestProductHome().write(tree);

        // Each home gets its own temporary database; writeWizard stores it as a script and shuts
        // it down.
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        ISFrameDef frame = frame(db);
        ISPanelDef controls = panel(db, frame, "Controls", "Every control", "controls");
        // The button has no variable; its press reaches the listener that the controls handler
        // adds.
        control(controls.createButton(), "press", "&Press me", null);
        control(controls.createCheckBox(), "news", "Send me news", "NEWS");
        control(controls.createComboBox(), "colour", "Colour:", "COLOUR").setProperty("Items", "red,green,blue");
        // The two radio buttons share the variable SIZE, so the console lists them as one choice,
        // "1. Small" and "2. Large", and answer 2 stores "Large".
        control(controls.createRadioButton(), "small", "Small", "SIZE");
        control(controls.createRadioButton(), "large", "Large", "SIZE");
        control(controls.createTextField(), "name", "Your name:", "NAME");
        control(controls.createFlowLabel(), "label", "A flow label.", null);
        control(controls.createPasswordControl(), "password", "Password:", "PASSWORD");
        ((ISListBoxDef) control(controls.createListBox(), "fruit", "Fruit:", "FRUIT")).setItems("apple,pear,plum");
        control(controls.createBrowseControl(), "folder", "Folder:", "FOLDER");
        // The preset value is shown as the default, "Folder: [/tmp]"; the answer "/tmp/chosen"
        // replaces it.
        db.setVariableValue("FOLDER", "/tmp");
        // The console renders this markup as "HTML text:" followed by "- one & two", with the
        // entity decoded and the list item dashed.
        control(controls.createHtmlControl(), "html", "<html><b>HTML</b> text:<ul><li>one &amp; two</li></ul></html>", null);
        ((ISImageControlDef) control(controls.createImageControl(), "image", "A check mark", null)).setImage("/com/installshield/product/Check-Box.gif");
        control(controls.createLocaleControl(), "language", "Language:", "LANGUAGE");
        // With LANGUAGE preset to fr, the locale prompt offers [2] as its default, so the empty
        // answer keeps "fr".
        db.setVariableValue("LANGUAGE", "fr");
        control(controls.createFeatureControl(), "features", "Features:", null);
        control(controls.createProductControl(), "products", "Products:", null);
        // These idle progress controls only show their text on Controls; the live progress is
        // shown on the panel Progress.
        control(controls.createStandardProgress(), "progress", "Idle progress", null);
        ISBillboardProgressDef billboards = (ISBillboardProgressDef) control(controls.createBillboardProgressControl(), "billboards", "Idle billboards", null);
        billboards.setBillboards("/com/installshield/product/CheckBoxUnchecked.gif,/com/installshield/product/check_gray.gif,/com/installshield/product/Check-Box.gif");
        control(controls.createUninstallProductControl(), "uninstall", "Would be removed:", null);
        // Progress and Done use the "content" handler; CountAction's state reaches the standard
        // and billboard progress controls defined on Progress.
        ISPanelDef progress = panel(db, frame, "Progress", "Installing", "content");
        progress.createStandardProgress().setProperty("Text", "Installing My App:");
        progress.createBillboardProgressControl().setProperty("Text", "Did you know?");
        // The $V macros are resolved when Done is shown, so the label reports the values stored by
        // the controls on Controls, for example "size=Large".
        panel(db, frame, "Done", "Done", "content").createFlowLabel().setProperty("Text",
            "news=$V(NEWS) colour=$V(COLOUR) size=$V(SIZE) name=$V(NAME) password=$V(PASSWORD) fruit=$V(FRUIT) folder=$V(FOLDER) language=$V(LANGUAGE)");
        // Bean order is the order of the run: Controls, then CountAction with its panel Progress,
        // then Done.
        return writeWizard(home, db, new WizardBean[] {dialog("Controls"), new CountAction(), dialog("Done")});
    }

    /**
     * A suite of one product, Part, whose installer has the setup types
     * Typical and Full, chosen on the panel Products, after which the setup
     * type panels of the products chosen go.
     */
    public static File writeSuiteHome() throws Exception {
        Product part = new Product();
        part.setBeanId("partProduct");
        part.setDisplayName("Part");
        part.setKey(TestProductHome.key("PART", "1"));
        ProductTree partTree = new ProductTree(part);
        partTree.getUninstallerArchive().setActive(false);
        File partHome = new TestProductHome().write(partTree);
        // The part installer's own database defines the two installation types that the suite's
        // setup type prompt lists as "1. Typical" and "2. Full".
        ISDatabaseDef partDb = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        partDb.createInstallationType("Typical", "&Typical");
        partDb.createInstallationType("Full", "&Full");
        write(partDb, partHome);

        DynamicSuite suite = new DynamicSuite();
        suite.setBeanId("suite");
        suite.setKey(TestProductHome.key("SUITE", "1"));
        ProductTree tree = new ProductTree(suite);
        tree.getUninstallerArchive().setActive(false);
        DynamicProductReference ref = new DynamicProductReference();
        ref.setBeanId("part");
        // The reference names the part's home directory; the products handler later reads it back
        // through the "installer" property.
        ref.setInstaller(partHome.getName());
        // The reference starts inactive, so the product prompt's default is [2], No; the answer 1
        // makes it active.
        ref.setActive(false);
        tree.add(suite, ref);
        File home = new TestProductHome().write(tree);

        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        // "Part true Full" appears after the setup type prompt, so the setup type is chosen during
        // the Products panel's interaction, before the handler prints.
        control(panel(db, frame(db), "Products", "The suite", "products").createProductControl(), "products", "Products:", null);
        // ProductPanelSelectionReference comes after the Products dialog in the sequence.
        return writeWizard(home, db, new WizardBean[] {dialog("Products"), new ProductPanelSelectionReference()});
    }

    /** Runs the wizard of the home in the console with the lines as its input. */
    private static MainRunner run(File home, String[] lines) throws Exception {
        // Each answer is followed by a newline, so one array element answers one console prompt;
        // an empty element accepts a default.
        StringBuffer input = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            input.append(lines[i]).append('\n');
        return MainRunner.run("run", new String[] {"-home", home.getPath()}, input.toString());
    }

    @Test
    public void everyKindAsksAndRecordsItsAnswerInTheConsole() throws Exception {
        // Answers in order: press the button (1), send news (1), green (2), Large (2), the name,
        // the password, plum (3), the folder, the default language, toggle Documentation off (1),
        // an out-of-range 9 that is refused, then an empty line to end feature selection. The last
        // two answers go to the prompts that follow.
        MainRunner r = run(writeHome(), new String[] {"1", "1", "2", "2", "Alice", "secret", "3", "/tmp/chosen", "", "1", "9", "", "1", "3"});

        // The output and error text serve as the failure message, so a non-zero exit shows what
        // the run printed.
        assertEquals(r.out + r.err, 0, r.exitCode);
        // The expected strings must appear in standard output in this order, from the Controls
        // panel through Progress to Done.
        ConsoleWizardUITest.assertInOrder(r.out, new String[] {
            "Every control", "Press me", "1. Yes", "2. No", "The button Press me was pressed.",
            "Send me news", "1. Yes", "Colour:", "3. blue", "1. Small", "2. Large", "Your name:", "A flow label.",
            "Password:", "Fruit:", "3. plum", "Folder: [/tmp]", "HTML text:\n- one & two", "A check mark",
            "Language:", "1. English", "2. français", "Enter the number of your choice [2]",
            "Features:", "1. [x] Documentation", "1. [ ] Documentation", "Please enter a number from 1 to 1.", "1. [ ] Documentation",
            "Products:", "Idle progress", "Idle billboards", "Would be removed:", "My App will be uninstalled from /opt/myapp.",
            "Documentation false", "Installing", "Installing My App:", "Did you know?", "Step 4 of 4", "[||||||||||] 100%",
            "Done", "news=true colour=green size=Large name=Alice password=secret fruit=plum folder=/tmp/chosen language=fr"});
    }

    @Test
    public void aSuitesProductAndItsSetupTypeAreChosenByNumberInTheConsole() throws Exception {
        // Answers: 1 makes Part active, 2 chooses the setup type Full, and the last answer goes to
        // the prompt that follows.
        MainRunner r = run(writeSuiteHome(), new String[] {"1", "2", "1"});

        assertEquals(r.out + r.err, 0, r.exitCode);
        ConsoleWizardUITest.assertInOrder(r.out, new String[] {
            "The suite", "Products:", "Part", "1. Yes", "2. No", "Enter the number of your choice [2]",
            "Setup type", "1. Typical", "2. Full", "Part true Full"});
    }

    @Test
    public void everyKindIsBuiltInSwingAndRecordsWhatItShows() throws Exception {
        // This test loads the wizard in this JVM instead of running it, and then builds only the
        // Controls panel in Swing.
        Wizard wizard = Wizard.loadWizard(writeHome().getPath(), new String[0]);
        wizard.setAvailableLocales("en,fr");
        ISDatabaseDef db = wizard.getServices().getISDatabase().getDatabaseDef();
        // The panel is built from the Controls definition of the loaded database; createComponent
        // creates one Swing control per definition.
        SwingPanel panel = new SwingPanel(wizard, wizard.getServices(), db, db.getPanel("Controls"), null);
        panel.createComponent();
        ISContainerDef def = panel.getContainerDefinition();
        ISControl[] controls = panel.getControls();
        // The controls match the definitions one for one and in the same order, and none is null;
        // the definition's name is the failure message.
        assertEquals(def.getControls().length, controls.length);
        for (int i = 0; i < controls.length; i++)
            assertNotNull(def.getControls()[i].getName(), controls[i]);
        assertNotNull(panel.getBrowseControl("folder"));
        assertNotNull(panel.getISHtmlControl("html"));
        assertNotNull(panel.getImageControl("image"));
        assertNotNull(panel.getLocaleControl("language"));
        assertTrue(((JLabel) panel.getImageControl("image").getNativeComponent()).getIcon() != null);
        assertTrue(((JPanel) panel.getControl("password").getNativeComponent()).getComponent(1) instanceof JPasswordField);
        // With LANGUAGE set to fr, the locale control's combo box shows "français".
        assertEquals("français", ((JComboBox) ((JPanel) panel.getLocaleControl("language").getNativeComponent()).getComponent(1)).getSelectedItem());
        // Building the list box alone sets FRUIT to its first item, "apple", because no value was
        // preset for it.
        assertEquals("apple", wizard.getServices().getISDatabase().getVariable("FRUIT").getValue());
        assertEquals("My App will be uninstalled from /opt/myapp.", ((SwingUninstallProductControl) panel.getControl("uninstall")).getLines()[0]);
        // The feature and product controls are scroll panes whose column header label carries the
        // control's text.
        assertEquals("Features:", ((JLabel) ((JScrollPane) panel.getControl("features").getNativeComponent()).getColumnHeader().getView()).getText());
        assertEquals("Products:", ((JLabel) ((JScrollPane) panel.getControl("products").getNativeComponent()).getColumnHeader().getView()).getText());

        SwingBillboardProgress billboards = (SwingBillboardProgress) panel.getControl("billboards");
        // A new CountAction is used only for its state, and execute is never called: the state is
        // set to 75 percent and "Step 3 of 4" and passed to the control directly.
        CountAction action = new CountAction();
        action.getState().setStatusDescription("Step 3 of 4");
        action.getState().setPercentComplete(75);
        billboards.updateProgress(action.getState());
        assertEquals(75, billboards.getProgressPanel().getProgressBar().getValue());
        assertEquals("Step 3 of 4", billboards.getProgressPanel().getStatusLabel().getText());
        // At 75 percent the billboard shown is the last of the three images set in writeHome, the
        // one ending in Check-Box.gif.
        assertTrue(billboards.getBillboard().toString(), billboards.getBillboard().toString().endsWith("Check-Box.gif"));
    }
}
