/*
 * Exercises the design-time dialog database against a fresh temporary database that open creates
 * before each test and close shuts down after it. One test defines a modal dialog with controls,
 * events and a panel, writes the database as a script and replays it into a second temporary
 * database to check what survives. Another checks which names and events are refused. The last
 * maps control definitions to the test control classes below, builds a dialog's run-time controls
 * and fires its initializeUI event into Handler, which finds the text field by name.
 */
package com.installshield.database.designtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.database.ConnectionDef;
import com.installshield.database.DuplicateKeyException;
import com.installshield.database.IllegalKeyNameException;
import com.installshield.database.runtime.impl.ISDatabaseImpl;
import com.installshield.database.runtime.impl.ISDialogEventImpl;
import com.installshield.event.EventDispatcher;
import com.installshield.event.ui.ISModalDialogContext;
import com.installshield.exception.UnexpectedException;
import com.installshield.ui.controls.DefaultISContainer;
import com.installshield.ui.controls.ISButton;
import com.installshield.ui.controls.ISContainer;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISModalDialog;
import com.installshield.ui.controls.ISTextField;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ISContainerDefTest {
    private ISDatabaseDef db;

    /** A run-time control for tests: keeps its definition. */
    public static class TestControl implements ISControl {
        /**
         * Set by create and returned by getControlDefinition, so a built control can be traced
         * back to the definition it was made from.
         */
        private ISControlDef def;

        public void create(ISDatabaseDef db, ISControlDef def, ISContainer container) {
            this.def = def;
        }

        public ISControlDef getControlDefinition() {
            return def;
        }

        public Object getNativeComponent() {
            return null;
        }

        public void init() {
        }

        public void setWizard(Wizard wizard) {
        }

        public void setWizardServices(WizardServices services) {
        }
    }

    public static class TestButton extends TestControl implements ISButton {
    }

    public static class TestTextField extends TestControl implements ISTextField {
        public String text = "";
    }

    /** A modal dialog for tests, without a window. */
    static class TestDialog extends DefaultISContainer implements ISModalDialog {
        TestDialog(ISDatabaseDef db, ISModalDialogDef def) {
            super(null, null, db, def);
        }

        /**
         * Exposes the inherited createControls to the tests; the third test expects a second call
         * to return the same control instances.
         */
        ISControl[] build() {
            return createControls();
        }

        public Color getBackgroundColor() {
            return null;
        }

        public Color getForegroundColor() {
            return null;
        }

        protected String getISBrandingClass() {
            return null;
        }

        public void setBackgroundColor(Color color) {
        }

        public void setForegroundColor(Color color) {
        }
    }

    /** Handles the dialog's initializeUI event: fills in the text field "name". */
    public static class Handler {
        /**
         * Reaches the text field only through the dialog held by the context, and the cast holds
         * only where ISTextFieldDef is mapped to TestTextField for swing, as the third test does.
         */
        public void onInit(ISModalDialogContext context) {
            ((TestTextField) context.getISModalDialog().getControl("name")).text = "filled";
        }
    }

    @Before
    public void open() throws Exception {
        // Passing null gives an empty temporary database, while the first test's copy is given a
        // script stream instead.
        db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
    }

    @After
    public void close() {
        db.shutdown();
    }

    @Test
    public void definesADialogWithControlsAndEventsAndReadsItBackFromItsScript() throws Exception {
        ISFrameDef frame = db.createFrame("Main");
        db.createPanel("Welcome", frame);
        ISModalDialogDef dialog = db.createModalDialog("Confirm");
        dialog.setTitle("Really?");
        dialog.setSize(new Dimension(200, 100));
        ISButtonDef ok = dialog.createButton();
        ok.setName("ok");
        ISButtonDef cancel = dialog.createButton();
        cancel.setName("cancel");
        cancel.setDefaultButton(true);
        ISTextFieldDef field = dialog.createTextField();
        field.setBounds(new Rectangle(10, 20, 100, 12));
        field.setDefaultFocus(true);
        // The text field was never named, so the label points at its default name, which the copy
        // reports as ISTextFieldDef.
        dialog.createFlowLabel().setLabelFor(field.getName());
        // Tab order 10 moves ok behind the controls created after it, so the copy lists cancel,
        // the text field, the label, then ok.
        ok.setTabOrder(10);
        dialog.createDialogEvent("initializeUI", "swing", ISActionDef.JAVA_METHOD, "onInit");
        dialog.setEventClassName(Handler.class.getName());
        // A fifth control, given tab order -1 and then written straight into the Control table
        // with a blank Type; the copy is expected to hold only the other four controls.
        ISButtonDef untyped = dialog.createButton();
        untyped.setTabOrder(-1);
        db.update("UPDATE Control SET Type=? WHERE ControlId=?", db.pack("", Integer.valueOf(untyped.getId())));
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        db.writeScript(script);

        // Replaying the script into a second temporary database means everything asserted below
        // comes from the script, not from objects still held by db.
        ISDatabaseDef copy = new ISDatabaseDef(ConnectionDef.createTempDatabase(new ByteArrayInputStream(script.toByteArray())));
        try {
            ISModalDialogDef read = copy.getModalDialog("Confirm");
            assertEquals("Really?", read.getTitle());
            assertEquals(new Dimension(200, 100), read.getSize());
            ISControlDef[] controls = read.getControls();
            assertEquals(4, controls.length);
            assertEquals("cancel ISTextFieldDef ISFlowLabelDef ok", controls[0].getName() + " " + controls[1].getName()
                + " " + controls[2].getName() + " " + controls[3].getName());
            assertTrue(controls[1] instanceof ISTextFieldDef);
            assertEquals("cancel", read.getDefaultButton().getName());
            assertEquals(new Rectangle(10, 20, 100, 12), read.getDefaultFocusableControl().getBounds());
            assertEquals("ISTextFieldDef", ((ISFlowLabelDef) controls[2]).getLabelFor());
            assertEquals("onInit", read.getEventMethodName("initializeUI", "swing"));
            // The event was defined for swing only, so the console lookup finds no method.
            assertNull(read.getEventMethodName("initializeUI", "console"));
            assertEquals(Handler.class.getName(), read.getEventClassName());
            assertEquals("Main", copy.getPanel("Welcome").getIUFrame().getName());
            // The modal dialog is not counted among the panels, and looking it up as a panel gives
            // null.
            assertEquals(1, copy.getPanels().length);
            assertNull(copy.getPanel("Confirm"));
            // Removes ok, the last control in the read-back order.
            read.deleteControl(controls[3]);
            assertEquals(3, read.getControls().length);
        } finally {
            copy.shutdown();
        }
    }

    @Test
    public void refusesDuplicateAndIllegalNames() throws Exception {
        // Panels and modal dialogs share one name space: a dialog may not take the panel's name,
        // either when created or when renamed.
        db.createPanel("Welcome", null);
        try {
            db.createModalDialog("Welcome");
            fail("duplicate dialog name");
        } catch (DuplicateKeyException e) {
        }
        ISModalDialogDef dialog = db.createModalDialog("Confirm");
        try {
            dialog.setName("Welcome");
            fail("duplicate dialog name");
        } catch (DuplicateKeyException e) {
        }
        // Renaming a dialog to the name it already has is accepted.
        dialog.setName("Confirm");
        try {
            dialog.setName("two words");
            fail("illegal name");
        } catch (IllegalKeyNameException e) {
        }
        try {
            dialog.setInternalName("");
            fail("illegal name");
        } catch (IllegalKeyNameException e) {
        }
        // Both buttons get default names; b2's is expected to be ISButtonDef1, and the refused
        // rename leaves it unchanged.
        ISButtonDef b1 = dialog.createButton();
        ISButtonDef b2 = dialog.createButton();
        try {
            b2.setName(b1.getName());
            fail("duplicate control name");
        } catch (DuplicateKeyException e) {
        }
        // The form without a platform; a second initializeUI event on the same dialog is refused
        // with UnexpectedException.
        dialog.createDialogEvent("initializeUI", ISActionDef.JAVA_METHOD, "onInit");
        try {
            dialog.createDialogEvent("initializeUI", ISActionDef.JAVA_METHOD, "again");
            fail("second event of a type");
        } catch (UnexpectedException e) {
        }
        assertEquals("Confirm", dialog.getName());
        assertEquals("ISButtonDef1", b2.getName());
    }

    @Test
    public void buildsADialogsControlsAtRunTimeFindsThemByNameAndFiresItsEvent() throws Exception {
        ISModalDialogDef def = db.createModalDialog("Confirm");
        ISButtonDef ok = def.createButton();
        ok.setName("ok");
        ok.setDefaultButton(true);
        def.createTextField().setName("name");
        def.createHtmlControl().setName("noRunTimeClass");
        // Run-time classes are looked up per definition class and platform; the html control's
        // class does not exist, so its slot in the built array stays null and getControl cannot
        // find it by name.
        db.setRTControlClass(ISButtonDef.class.getName(), "swing", TestButton.class.getName());
        db.setRTControlClass(ISTextFieldDef.class.getName(), "swing", TestTextField.class.getName());
        db.setRTControlClass(ISHtmlControlDef.class.getName(), "swing", "com.example.NoSuchControl");
        // The event's first action names a method Handler lacks; onInit is added as a second
        // action to the same swing event, and the text field is still expected to end up filled.
        def.createDialogEvent("initializeUI", ISActionDef.JAVA_METHOD, "noSuchMethod");
        db.getDialogEvent(def, "initializeUI", "swing").addAction(ISActionDef.JAVA_METHOD, "onInit");
        def.setEventClassName(Handler.class.getName());

        TestDialog dialog = new TestDialog(db, def);
        ISControl[] controls = dialog.build();
        assertNotNull(controls[0]);
        assertNull(controls[2]);
        // Lookups by name are typed: getButton finds the button, but getTextField returns null for
        // the same name.
        assertSame(controls[0], dialog.getButton("ok"));
        assertSame(controls[0], dialog.getDefaultButton());
        assertSame(controls[1], dialog.getTextField("name"));
        assertNull(dialog.getTextField("ok"));
        assertNull(dialog.getControl("noRunTimeClass"));
        assertSame(controls[1], dialog.build()[1]);

        // Dispatches the swing initializeUI event with a context wrapping the built dialog, so
        // Handler.onInit sets the text of the control named name.
        EventDispatcher.getEventDispatcher().triggerEvent(
            new ISDialogEventImpl(new ISDatabaseImpl(db), db.getDialogEvent(def, "initializeUI", "swing")),
            new ISModalDialogContext(null, dialog));
        assertEquals("filled", ((TestTextField) dialog.getTextField("name")).text);
        // No consoleInteraction event was defined, so none is found.
        assertNull(db.getDialogEvent(def, "consoleInteraction", "console"));
    }
}
