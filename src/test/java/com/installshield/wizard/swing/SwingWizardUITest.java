/*
 * Tests the Swing interface on a product home built by writeHome. The home has three features, a
 * dialog database of panels, a modal dialog and installation types, and a tree whose Custom setup
 * type sequence holds the Features panel. Headless tests load that wizard and build single panels
 * to check setup types, the feature tree's check boxes, hidden features, colour overrides and a
 * check box's first value. The window test runs Driver in a child JVM on an Xvfb display. Driver
 * starts the launcher on its main thread while its own thread clicks through the window and prints
 * lines that the test matches in order.
 */
package com.installshield.wizard.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISActionDef;
import com.installshield.database.designtime.ISButtonDef;
import com.installshield.database.designtime.ISControlDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.database.designtime.ISInstallationTypeDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.SetupTypePanel;
import com.installshield.product.wizardbeans.SetupTypeSequence;
import com.installshield.qjml.QJML;
import com.installshield.ui.controls.swing.SwingFeatureControl;
import com.installshield.ui.controls.swing.SwingPanel;
import com.installshield.util.MainRunner;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.system.SystemUtilServiceInitialize;
import com.installshield.wizardx.panels.CustomDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.accessibility.AccessibleState;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

import org.junit.Assume;
import org.junit.Test;

/**
 * The Swing interface: setup types and the feature tree against the product
 * service (headless), the colour overrides through a definition, and, under
 * an Xvfb the test starts when Xvfb is installed, whole runs in a window
 * driven from within the wizard's JVM (panels, Back, Next, Cancel, a modal
 * dialog and its controls, the feature tree, the install, the colours).
 */
public class SwingWizardUITest {

    /** The Swing handler of the Options panel: its About button opens the modal dialog About. */
    public static class Handlers {
        public void options(final ISDialogContext context) {
            // The button is found by the name "about" given in writeHome. A click opens About
            // through the running interface.
            JButton about = (JButton) ((SwingPanel) context.getISPanel()).getButton("about").getNativeComponent();
            about.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((SwingWizardUI) context.getWizard().getUI()).displayModalDialog("About");
                }
            });
        }
    }

    /** Installs /product.xml, as an example installer's install action does. */
    public static class InstallAction extends AsynchronousWizardAction {
        public void execute(WizardBeanEvent event) {
            // Installs the product through the product service. An exception is printed and not
            // rethrown, so the wizard still goes on to Done.
            try {
                getState().setStatusDescription("Installing My App");
                ((ProductService) getService("productService")).installProduct("/product.xml", new AsynchronousOperation(), 1, 1);
                // Reached only when installProduct returned without an exception.
                getState().setPercentComplete(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each feature gets a component named id+"Files" that holds the file id.txt, for example
     * docs.txt in the install location. active sets whether the feature starts checked.
     */
    private static void feature(TestProductHome home, ProductTree tree, String id, String name, boolean active) throws Exception {
        ProductFeature f = new ProductFeature();
        f.setBeanId(id);
        f.setDisplayName(name);
        f.setKey(TestProductHome.key(id, "1"));
        f.setActive(active);
        tree.add(tree.getRoot(), f);
        ProductComponent c = new ProductComponent();
        c.setBeanId(id + "Files");
        c.setKey(TestProductHome.key(id + "Files", "1"));
        tree.add(f, c);
        tree.add(c, home.files(new String[][] {{id + ".txt", name}}, false));
    }

    private static ISControlDef control(ISControlDef control, String text, String variable) {
        control.setProperty("Text", text);
        control.setProperty("Variable", variable);
        return control;
    }

    private static ISPanelDef panel(ISDatabaseDef db, String name, ISFrameDef frame, String label) throws Exception {
        // Every panel is titled by its name, which Driver waits for, and starts with a flow label
        // holding the given text.
        ISPanelDef panel = db.createPanel(name, frame);
        panel.setTitle(name);
        panel.createFlowLabel().setProperty("Text", label);
        return panel;
    }

    private static CustomDialog dialog(String panelId) {
        CustomDialog dialog = new CustomDialog();
        dialog.setPanelId(panelId);
        return dialog;
    }

    /**
     * A home installing features Program (main), Documentation (docs) and
     * Extras (extra, not selected) into the location, through the panels
     * Welcome, Options (About opens the modal dialog About), the setup type
     * (Typical, Full, Custom), Features (for Custom only), an install and
     * Done; panels are light blue, buttons light orange, labels dark red.
     */
    public static File writeHome(File location) throws Exception {
        TestProductHome productHome = new TestProductHome();
        Product product = new Product();
        product.setBeanId("product");
        product.setKey(TestProductHome.key("MYAPP", "1"));
        // Only an install uses the location. The headless tests pass a path that nothing creates.
        product.setInstallLocation(location.getPath());
        ProductTree productTree = new ProductTree(product);
        productTree.getUninstallerArchive().setActive(false);
        feature(productHome, productTree, "main", "Program", true);
        feature(productHome, productTree, "docs", "Documentation", true);
        feature(productHome, productTree, "extra", "Extras", false);
        File home = productHome.write(productTree);

        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        ISFrameDef frame = db.createFrame("Main");
        control(panel(db, "Welcome", frame, "This wizard installs My App.").createTextField(), "Your name:", "user");
        ISPanelDef options = panel(db, "Options", frame, "Choose your options.");
        // Replaces the title set by panel. After "alice" is typed it reads "Options for alice",
        // which Driver waits for.
        options.setTitle("Options for $V(user)");
        options.setEventClassName(Handlers.class.getName());
        // Handlers.options runs on this panel's init event and adds the About listener.
        options.createDialogEvent(SwingWizardUI.INIT_GUI_EVENT, ISActionDef.JAVA_METHOD, "options");
        control(options.createComboBox(), "Color:", "color").setProperty("Items", "red,green,blue");
        control(options.createCheckBox(), "Send news", "news");
        // Both radio buttons write size, so the chosen button's text is stored: choosing Large
        // gives "size Large" on Done.
        control(options.createRadioButton(), "Small", "size");
        control(options.createRadioButton(), "Large", "size");
        ISButtonDef about = options.createButton();
        about.setName("about");
        // The & marks a mnemonic; the shown text is "About...", which is what Driver clicks.
        about.setProperty("Text", "&About...");
        panel(db, "Features", frame, "Choose the features to install.").createFeatureControl().setName("features");
        // Resolved on Done, for example "Thank you, alice: green, news true, size Large,
        // remembered true" after the window run.
        panel(db, "Done", frame, "Thank you, $V(user): $V(color), news $V(news), size $V(size), remembered $V(remember).");

        ISModalDialogDef dialog = db.createModalDialog("About");
        dialog.setTitle("About My App");
        // The controls get fixed bounds inside the 170 by 84 dialog. OK spans x 107 to 157 and y
        // 48 to 62.
        dialog.setSize(new Dimension(170, 84));
        dialog.createFlowLabel().setProperty("Text", "A modal dialog of the dialog database.");
        dialog.getControls()[0].setBounds(new Rectangle(7, 7, 150, 20));
        control(dialog.createCheckBox(), "Remember me", "remember").setBounds(new Rectangle(7, 30, 100, 12));
        ISButtonDef ok = dialog.createButton();
        ok.setProperty("Text", "OK");
        ok.setDefaultButton(true);
        ok.setBounds(new Rectangle(107, 48, 50, 14));

        // Typical names only main, Full names all three, and Custom names none, which leaves each
        // feature's state as it was.
        db.createInstallationType("Typical", "&Typical").setFeature("main", true);
        ISInstallationTypeDef full = db.createInstallationType("Full", "&Full");
        full.setFeature("main", true);
        full.setFeature("docs", true);
        full.setFeature("extra", true);
        db.createInstallationType("Custom", "&Custom");
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        db.writeScript(out);
        out.close();
        db.shutdown();

        SetupTypePanel setupType = new SetupTypePanel();
        setupType.setBeanId("setupType");
        // custom is active only while the panel setupType has Custom selected, as the first
        // headless test checks. Features is therefore shown only then.
        SetupTypeSequence custom = new SetupTypeSequence();
        custom.setBeanId("custom");
        custom.setSetupTypePanel("setupType");
        custom.setSetupType("Custom");
        custom.setBeans(new WizardBean[] {dialog("Features")});
        WizardSequence root = new WizardSequence();
        // The run's order: Welcome, Options, setup type, Features when Custom is chosen, the
        // install, then Done.
        root.setBeans(new WizardBean[] {dialog("Welcome"), dialog("Options"), setupType, custom, new InstallAction(), dialog("Done")});
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        QJML.write(tree, WizardTree.class, new File(home, "res/wizardTree.xml").getPath());

        SwingWizardUI ui = new SwingWizardUI();
        // The window run expects panels in #ddeeff, the painted Next button in #ffe0a0 and the
        // title label in #800000.
        ui.getBackgroundColorOverride().setPanelBackground("#DDEEFF");
        ui.getBackgroundColorOverride().setButtonBackground("#FFE0A0");
        ui.getForegroundColorOverride().setLabelForeground("#800000");
        Wizard wizard = new Wizard();
        wizard.setTitle("My App Setup");
        // Swing is chosen by name; the console interface is listed as well.
        wizard.setInterfaces(new WizardUI[] {ui, new ConsoleWizardUI()});
        wizard.setInterfaceName(SwingWizardUI.INTERFACE_NAME);
        wizard.addStartupBean(new SystemUtilServiceInitialize());
        QJML.write(wizard, Wizard.class, new File(home, "res/wizard.xml").getPath());
        return home;
    }

    private static Object active(Wizard wizard, String feature) throws Exception {
        // Reads a feature's active flag from the product service, as a Boolean.
        return ((ProductService) wizard.getServices().getService("productService")).getProductBeanProperty("/product.xml", feature, "active");
    }

    /** The rows of a feature tree, each with its check box: "Program [x], ...". */
    static String rows(JTree tree) {
        String rows = "";
        for (int i = 0; i < tree.getRowCount(); i++) {
            Object node = tree.getPathForRow(i).getLastPathComponent();
            // Each row is rendered unselected, collapsed, as a leaf and without focus. Its check
            // box is read from the renderer's accessible CHECKED state.
            Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, i, false);
            boolean checked = c.getAccessibleContext().getAccessibleStateSet().contains(AccessibleState.CHECKED);
            rows += (i > 0 ? ", " : "") + node + (checked ? " [x]" : " [ ]");
        }
        return rows;
    }

    @Test
    public void aSetupTypeSetsTheFeaturesItNamesAndTheSequenceThatBelongsToIt() throws Exception {
        Wizard wizard = Wizard.loadWizard(writeHome(new File("unused")).getPath(), new String[0]);
        SetupTypePanel panel = (SetupTypePanel) wizard.getWizardTree().getBean("setupType");
        WizardBean custom = wizard.getWizardTree().getBean("custom");

        // Entering the panel selects the first type, Typical: main on, docs off, and the custom
        // sequence inactive.
        panel.entered(new WizardBeanEvent(wizard, null));
        assertEquals("the first type is chosen", "Typical", panel.getSelectedSetupType());
        assertEquals(Boolean.TRUE, active(wizard, "main"));
        assertEquals(Boolean.FALSE, active(wizard, "docs"));
        assertFalse(custom.isActive());

        panel.setSelectedSetupType("Full");
        assertEquals(Boolean.TRUE, active(wizard, "docs"));
        assertEquals(Boolean.TRUE, active(wizard, "extra"));

        // Custom names no feature, so extra stays on from Full. The custom sequence turns active,
        // and the database records Custom.
        panel.setSelectedSetupType("Custom");
        assertEquals("a type naming no feature leaves them", Boolean.TRUE, active(wizard, "extra"));
        assertTrue(custom.isActive());
        assertEquals("Custom", wizard.getServices().getISDatabase().getDatabaseDef().getSelectedInstallationType());
    }

    @Test
    public void checkingAFeatureInTheTreeChangesWhatIsInstalled() throws Exception {
        Wizard wizard = Wizard.loadWizard(writeHome(new File("unused")).getPath(), new String[0]);
        ISDatabaseDef db = wizard.getServices().getISDatabase().getDatabaseDef();
        // The Features panel is built alone, with no window, after Custom is chosen in the
        // database.
        db.setSelectedInstallationType("Custom");
        SwingPanel panel = new SwingPanel(wizard, wizard.getServices(), db, db.getPanel("Features"), null);
        panel.createComponent();
        SwingFeatureControl control = (SwingFeatureControl) panel.getFeatureControl("features");
        // The feature control's component is a scroll pane whose view is the JTree.
        JTree tree = (JTree) ((JScrollPane) control.getNativeComponent()).getViewport().getView();
        // The initial checks follow each feature's active flag: main and docs true, extra false.
        assertEquals("Program [x], Documentation [x], Extras [ ]", rows(tree));

        // Space toggles the selected row: row 1, Documentation, turns off, then row 2, Extras,
        // turns on.
        tree.setSelectionRow(1);
        control.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
        tree.setSelectionRow(2);
        control.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
        assertEquals("Program [x], Documentation [ ], Extras [x]", rows(tree));
        assertEquals(Boolean.FALSE, active(wizard, "docs"));
        assertEquals(Boolean.TRUE, active(wizard, "extra"));
        // Index 2 is Custom, the third type created in writeHome.
        String[] recorded = db.getInstallationTypes()[2].getFeatures();
        assertEquals("the chosen type records the feature checked", 1, recorded.length);
        assertEquals("extra", recorded[0]);
    }

    @Test
    public void aHiddenFeatureLeavesTheShownOnesTheirIndices() throws Exception {
        Wizard wizard = Wizard.loadWizard(writeHome(new File("unused")).getPath(), new String[0]);
        ((ProductService) wizard.getServices().getService("productService")).setProductBeanProperty("/product.xml", "main", "visible", Boolean.FALSE);
        ISDatabaseDef db = wizard.getServices().getISDatabase().getDatabaseDef();
        db.setSelectedInstallationType("Custom");
        SwingPanel panel = new SwingPanel(wizard, wizard.getServices(), db, db.getPanel("Features"), null);
        panel.createComponent();
        JTree tree = (JTree) ((JScrollPane) panel.getFeatureControl("features").getNativeComponent()).getViewport().getView();
        // With Program hidden, Documentation is row 0 and also child 0 of the model's root.
        assertEquals("Documentation [x], Extras [ ]", rows(tree));
        assertEquals("the row's index among the shown features", 0,
            tree.getModel().getIndexOfChild(tree.getModel().getRoot(), tree.getPathForRow(0).getLastPathComponent()));
    }

    @Test
    public void theButtonBackgroundOverrideIsAColourTheLookAndFeelKeeps() throws Exception {
        BackgroundColorOverride override = new BackgroundColorOverride();
        override.setButtonBackground("#FFE0A0");
        // Puts the override colours into UIManager, where the button created next takes its
        // background from.
        SwingWizardUI.putColors(override.getOverridenColors());
        try {
            Color background = new JButton("Next").getBackground();
            assertEquals(new Color(0xFFE0A0), background);
            assertFalse("Metal paints its gradient over a UI resource", background instanceof UIResource);
        } finally {
            // A null value removes the key from UIManager's defaults, so later tests in this JVM
            // get the look and feel's own button colour.
            UIManager.put("Button.background", null);
        }
    }

    @Test
    public void anUntouchedCheckBoxRecordsItsFirstValue() throws Exception {
        Wizard wizard = Wizard.loadWizard(writeHome(new File("unused")).getPath(), new String[0]);
        ISDatabaseDef db = wizard.getServices().getISDatabase().getDatabaseDef();
        new SwingPanel(wizard, wizard.getServices(), db, db.getPanel("Options"), null).createComponent();
        // Building Options alone, with no click, already stores "false" for news.
        assertEquals("false", wizard.getServices().getISDatabase().getVariable("news").getValue());
    }

    @Test
    public void colourOverridesKeepWhatTheyOverrideThroughADefinition() throws Exception {
        SwingWizardUI ui = new SwingWizardUI();
        // The colour given to the constructor is not counted as an override. After the clone only
        // Panel.background is listed, and update then changes the button colour but leaves the
        // panel's #DDEEFF.
        ui.setBackgroundColorOverride(new BackgroundColorOverride("#EEEEEE"));
        ui.getBackgroundColorOverride().setPanelBackground("#DDEEFF");
        BackgroundColorOverride copy = ((SwingWizardUI) QJML.clone(ui, SwingWizardUI.class)).getBackgroundColorOverride();
        assertEquals("{Panel.background=#DDEEFF}", copy.getOverridenColors().toString());
        copy.update("#000000");
        assertEquals("#000000", copy.getButtonBackground());
        assertEquals("#DDEEFF", copy.getPanelBackground());
    }

    /** Runs the wizard of a new home in a JVM of its own on the display, driven as the mode says. */
    private static String runInWindow(String display, File location, String mode, int exitCode) throws Exception {
        // The child JVM uses this JVM's java and class path, with DISPLAY pointing at Xvfb and
        // swing.shots passed on, empty when unset.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Driver gets the mode first and passes the rest, -home and the path, on to the launcher.
        // exec gets an empty input and the expected exit code.
        return MainRunner.exec(new String[] {java, "-cp", System.getProperty("java.class.path"),
            "-Dswing.shots=" + System.getProperty("swing.shots", ""), Driver.class.getName(), mode, "-home", writeHome(location).getPath()},
            null, new String[] {"DISPLAY=" + display}, "", exitCode);
    }

    @Test
    public void theWizardRunsInAWindow() throws Exception {
        File xvfb = null;
        String[] path = System.getenv("PATH").split(File.pathSeparator);
        for (int i = 0; i < path.length; i++) {
            // Every PATH entry is scanned; if several hold Xvfb, the last one found is used.
            if (new File(path[i], "Xvfb").canExecute())
                xvfb = new File(path[i], "Xvfb");
        }
        // Without Xvfb the test is skipped rather than failed.
        Assume.assumeTrue("Xvfb is not installed", xvfb != null);
        // The display number comes from the pid and falls in 50 to 449: pid 1234 gives 1234 % 400
        // = 34, so display :84.
        String display = ":" + (50 + ProcessHandle.current().pid() % 400);
        // A 1024x768 screen of 24-bit colour, the size shot captures, with no TCP listener.
        Process server = new ProcessBuilder(new String[] {xvfb.getPath(), display, "-screen", "0", "1024x768x24", "-nolisten", "tcp"}).start();
        try {
            // Waits up to 100 × 100 ms, that is 10 s, for the server's socket file before starting
            // the child.
            for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + display.substring(1)).exists(); i++)
                Thread.sleep(100);
            // The location does not exist yet. The assertions below look for files in it after the
            // install.
            File location = new File(java.nio.file.Files.createTempDirectory("swing").toFile(), "My App");
            String out = runInWindow(display, location, "install", 0);
            String[] expected = {
                "Panel.background #ddeeff, title #800000", "Button.background #ffe0a0, painted #ffe0a0", "panel Welcome", "panel Options for alice",
                "dialog About My App", "dialog closed", "panel Setup type: Typical, Full, Custom",
                "panel Features: Program [x], Documentation [ ], Extras [ ]",
                "checked: Program [ ], Documentation [x], Extras [ ]", "panel Setup type",
                "panel Features: Program [ ], Documentation [x], Extras [ ]",
                "panel Done: Thank you, alice: green, news true, size Large, remembered true."};
            // Each line must be found after the end of the previous match, as assertInOrder does
            // in the console test.
            for (int i = 0, at = 0; i < expected.length; at = out.indexOf(expected[i], at) + expected[i].length(), i++)
                assertTrue(expected[i] + " after " + at + " in\n" + out, out.indexOf(expected[i], at) >= 0);
            // Custom, with Documentation checked and Program unchecked, installs only docs.txt;
            // Extras was never checked.
            assertTrue("checked", new File(location, "docs.txt").isFile());
            assertFalse("unchecked", new File(location, "main.txt").exists());
            assertFalse("not selected", new File(location, "extra.txt").exists());

            // A cancel confirmed with Yes ends the child with 1000, seen as 1000 & 0xff = 232.
            out = runInWindow(display, location, "cancel", 1000 & 0xff);
            assertTrue(out, out.indexOf("Are you sure you want to exit the wizard?") >= 0);
        } finally {
            // Stops Xvfb whether or not the runs passed.
            server.destroy();
        }
    }

    /**
     * Starts the wizard (the launcher "run" with the arguments after the
     * mode) and drives its window as a user would: "install" goes through
     * every panel, "cancel" cancels on the first. It prints what it sees;
     * -Dswing.shots names a directory for screenshots.
     */
    public static class Driver extends Thread {
        private String mode;
        /**
         * Robot needs a display, so the driver can only be built where DISPLAY is set, as
         * runInWindow arranges.
         */
        private Robot robot = new Robot();

        Driver(String mode) throws Exception {
            this.mode = mode;
            // A daemon thread, so the JVM can exit when the wizard ends while the driver is still
            // waiting.
            setDaemon(true);
        }

        public static void main(String[] args) throws Exception {
            // The driver starts first and polls for windows, while this thread calls run.main with
            // the arguments after the mode.
            new Driver(args[0]).start();
            String[] rest = new String[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            Class.forName("run").getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {rest});
        }

        public void run() {
            try {
                drive();
            } catch (Throwable t) {
                t.printStackTrace();
                // Any failure ends the JVM with 99, so the run does not end with the exit code the
                // test expects.
                System.exit(99);
            }
        }

        /**
         * Depth-first search for the first showing component of the type. Text is read only from
         * buttons and labels, and a null text matches any component.
         */
        private static Component find(Container c, Class type, String text) {
            for (int i = 0; i < c.getComponentCount(); i++) {
                Component child = c.getComponent(i);
                String s = child instanceof AbstractButton ? ((AbstractButton) child).getText() : child instanceof JLabel ? ((JLabel) child).getText() : null;
                if (child.isShowing() && type.isInstance(child) && (text == null || text.equals(s)))
                    return child;
                // A non-matching child's own children are searched before its next sibling.
                Component found = child instanceof Container ? find((Container) child, type, text) : null;
                if (found != null)
                    return found;
            }
            return null;
        }

        /** Waits for a showing, enabled component of a class (and text) in any window. */
        private Component await(final Class type, final String text) throws Exception {
            final Component[] found = new Component[1];
            // Polls up to 300 times, 100 ms apart, about 30 s. Each search runs on the event
            // dispatch thread, where Swing components are read.
            for (int i = 0; i < 300; i++) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Window[] windows = Window.getWindows();
                        for (int j = 0; found[0] == null && j < windows.length; j++)
                            found[0] = windows[j].isShowing() ? find(windows[j], type, text) : null;
                    }
                });
                // A match that is still disabled is dropped and searched for again. Once it is
                // enabled, 200 ms pass before it is returned.
                if (found[0] != null && found[0].isEnabled()) {
                    Thread.sleep(200);
                    return found[0];
                }
                found[0] = null;
                Thread.sleep(100);
            }
            throw new AssertionError("no " + type.getName() + " " + text);
        }

        /** The rows of the feature tree, read on the event dispatch thread. */
        private String rowsOf(final JTree tree) throws Exception {
            // rows must read the tree on the event dispatch thread; the array carries the result
            // back to this thread.
            final String[] rows = new String[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    rows[0] = rows(tree);
                }
            });
            return rows[0];
        }

        private void click(String text) throws Exception {
            final AbstractButton b = (AbstractButton) await(AbstractButton.class, text);
            // Uses invokeLater, not invokeAndWait. A click that opens a modal dialog, as About...
            // and Cancel do, would otherwise keep this thread waiting until the dialog closed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    b.doClick();
                }
            });
            // Gives the click 300 ms to take effect before the next step.
            Thread.sleep(300);
        }

        private void key(int code) throws Exception {
            // Robot key events go to the focused component, so focus has to be set before typing.
            robot.keyPress(code);
            robot.keyRelease(code);
            Thread.sleep(200);
        }

        private void shot(String name) throws Exception {
            // An empty swing.shots, which runInWindow passes when the property is unset, means no
            // screenshots are taken.
            if (System.getProperty("swing.shots").length() > 0) {
                Thread.sleep(300);
                ImageIO.write(robot.createScreenCapture(new Rectangle(0, 0, 1024, 768)), "png", new File(System.getProperty("swing.shots"), name + ".png"));
            }
        }

        /** Waits for the panel of the title and prints it with its first label. */
        private void panel(String title) throws Exception {
            // The title label's parent holds the panel. Its first JTextArea supplies the text
            // printed after the title, as in "panel Done: Thank you, alice: ...".
            Container content = ((JLabel) await(JLabel.class, title)).getParent();
            JTextArea text = (JTextArea) find(content, JTextArea.class, null);
            System.out.println("panel " + title + (text == null ? "" : ": " + text.getText()));
            shot(title);
        }

        private void drive() throws Exception {
            JLabel title = (JLabel) await(JLabel.class, "Welcome");
            // Prints the title parent's background and the title colour; the overrides make these
            // #ddeeff and #800000.
            System.out.println("Panel.background " + hex(title.getParent().getBackground()) + ", title " + hex(title.getForeground()));
            JButton next = (JButton) await(JButton.class, "Next >");
            Point at = next.getLocationOnScreen();
            // The button's background property and the pixel drawn 6 px in from its left edge at
            // mid height; both must be #ffe0a0.
            System.out.println("Button.background " + hex(next.getBackground()) + ", painted " + hex(robot.getPixelColor(at.x + 6, at.y + next.getHeight() / 2)));
            panel("Welcome");
            if (mode.equals("cancel")) {
                click("Cancel");
                // The confirmation is the JOptionPane holding the Yes button; its message is the
                // exit question.
                JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, await(JButton.class, "Yes"));
                System.out.println(pane.getMessage());
                shot("cancel");
                click("Yes");
                return;
            }
            // A mouse click focuses the name field. The keys are pressed without Shift, so they
            // type "alice" in lower case.
            Point field = await(JTextField.class, null).getLocationOnScreen();
            robot.mouseMove(field.x + 10, field.y + 5);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            key(KeyEvent.VK_A);
            key(KeyEvent.VK_L);
            key(KeyEvent.VK_I);
            key(KeyEvent.VK_C);
            key(KeyEvent.VK_E);
            click("Next >");

            panel("Options for alice");
            final JComboBox color = (JComboBox) await(JComboBox.class, null);
            // The combo box is changed on the event dispatch thread; "green" then ends up in
            // $V(color).
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    color.setSelectedItem("green");
                }
            });
            click("Send news");
            click("Large");
            click("About...");
            JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(await(JButton.class, "OK"));
            System.out.println("dialog " + dialog.getTitle());
            shot("About");
            click("Remember me");
            click("OK");
            // Waits up to 50 × 100 ms, that is 5 s, for About to close after OK.
            for (int i = 0; i < 50 && dialog.isShowing(); i++)
                Thread.sleep(100);
            System.out.println(dialog.isShowing() ? "dialog open" : "dialog closed");
            click("Next >");

            await(JLabel.class, "Setup type");
            // Each type button's text is printed after await finds it: Typical, Full, Custom, with
            // no & shown.
            System.out.println("panel Setup type: " + ((AbstractButton) await(AbstractButton.class, "Typical")).getText() + ", "
                + ((AbstractButton) await(AbstractButton.class, "Full")).getText() + ", " + ((AbstractButton) await(AbstractButton.class, "Custom")).getText());
            shot("Setup type");
            // Custom activates the sequence that holds Features.
            click("Custom");
            click("Next >");

            await(JLabel.class, "Features");
            JTree tree = (JTree) await(JTree.class, null);
            // Custom names no feature, so the tree keeps Typical's choice: only Program is
            // checked.
            System.out.println("panel Features: " + rowsOf(tree));
            shot("Features");
            // a click in the check box of Documentation, then Up and Space on Program
            Rectangle r = tree.getRowBounds(1);
            Point p = tree.getLocationOnScreen();
            robot.mouseMove(p.x + r.x + 8, p.y + r.y + r.height / 2);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(300);
            key(KeyEvent.VK_UP);
            key(KeyEvent.VK_SPACE);
            System.out.println("checked: " + rowsOf(tree));
            shot("Features checked");
            // Going Back and Next again must show the same checks: Program off, Documentation on.
            click("< Back");
            await(JLabel.class, "Setup type");
            System.out.println("panel Setup type");
            click("Next >");
            await(JLabel.class, "Features");
            System.out.println("panel Features: " + rowsOf((JTree) await(JTree.class, null)));
            // Runs InstallAction, which installs only the checked Documentation, then shows Done.
            click("Next >");

            panel("Done");
            click("Finish");
        }

        private static String hex(Color c) {
            // Drops alpha and does not pad: Color(0xFFE0A0) gives #ffe0a0, but a value below
            // 0x100000 gives fewer than six digits.
            return "#" + Integer.toHexString(c.getRGB() & 0xffffff);
        }
    }
}
