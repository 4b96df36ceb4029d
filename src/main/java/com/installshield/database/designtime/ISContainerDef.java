/*
 * Wraps one row of the Dialog table, identified by the id given at construction, and reads or
 * writes its title, name, size, colors, help text and event-class mappings through SQL run by the
 * inherited SQLProcessor helpers. No column values are cached: each getter issues a query and each
 * setter an UPDATE keyed on that id, so two instances with the same connection definition and id
 * see the same data. Controls are created by inserting a Control row whose Type holds the
 * control's fully qualified class name and then reflectively building the matching definition
 * object. getControls reverses this by reading ControlId and Type back and rebuilding objects
 * through the same constructor path. The nested SQL class holds the statement text, and
 * ControlResult turns result rows into control objects.
 */
package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.DuplicateKeyException;
import com.installshield.database.IllegalKeyNameException;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;
import com.installshield.exception.UnexpectedException;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.WizardServices;

import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class ISContainerDef extends SQLProcessor {
    /**
     * Key of this container's Dialog row; statements below bind it as DialogId or DialogId_, and
     * equals and hashCode use it together with the connection definition.
     */
    private int id;
    /**
     * Written into the Type column of a class-mapping row when a setter has to insert a new
     * mapping; these two fields are not final, so reassigning one changes what later inserts
     * write.
     */
    public static int INTERNAL_SOURCE = 1;
    public static int EXTERNAL_SOURCE = 2;
    public static final String PANEL_TYPE = "Dialog";
    public static final String QUESTION_DIALOG_TYPE = "QuestionDialog";
    public static final String QUESTION_TYPE = "Question";
    public static final String FRAME_TYPE = "Frame";
    public static final String MODAL_DIALOG_TYPE = "ModalDialog";
    /**
     * Defaults written to each new Control row by createControl; position, size and attributes are
     * bound as strings, and each new control starts without default focus and with the named
     * system colors.
     */
    private static final String DEFAULT_X = "0";
    private static final String DEFAULT_Y = "0";
    private static final String DEFAULT_WIDTH = "65";
    private static final String DEFAULT_HEIGHT = "12";
    private static final String DEFAULT_ATTRIBUTES = "11";
    private static final String DEFAULT_BACKGROUND = "SystemColor.control";
    private static final String DEFAULT_FOREGROUND = "SystemColor.controlText";
    private static final Boolean DEFAULT_IS_FOCUS = Boolean.FALSE;

    /**
     * Package-private, so instances are made inside this package for a Dialog id; the constructor
     * runs no query and does not check that the row exists.
     */
    ISContainerDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public void addControl(ISControlDef control) {
        try {
            // The control links itself to this container; a DuplicateKeyException from that step
            // is rethrown unchecked as UnexpectedException, so callers of addControl handle no
            // checked exception.
            control.setDialog(this);
        }
        catch (DuplicateKeyException dke) {
            throw new UnexpectedException(dke);
        }
    }

    /**
     * Does nothing in this class; resolveResources below is likewise empty.
     */
    public void build(WizardBuilderSupport builder) {
    }

    /**
     * Instantiates the named control class through its (ConnectionDef, int) constructor.
     * @return com.installshield.database.designtime.ISControlDef
     */
    ISControlDef constructControlObject(String className, ConnectionDef connDef, int controlId) {
        try {
            // className must be loadable by Class.forName from this class's loader; createControl
            // stores exactly this fully qualified name in the Control Type column, and
            // ControlResult passes it back here.
            Class c = Class.forName(className);
            // The reflected constructor must be exactly (ConnectionDef, int); controlId is boxed
            // to Integer and unboxed by Constructor.newInstance.
            Constructor cons = c.getDeclaredConstructor(new Class[] { ConnectionDef.class, int.class });
            return (ISControlDef)cons.newInstance(new Object[] { connDef, new Integer(controlId) });
        }
        catch (Exception exc) {
            // Any failure, such as an unknown class name, no matching constructor, or an exception
            // thrown while constructing, is wrapped in UnexpectedException, so a bad Type value
            // surfaces as an unchecked error.
            throw new UnexpectedException(exc);
        }
    }

    /**
     * @return com.installshield.database.designtime.ISBillboardProgressDef
     */
    public ISBillboardProgressDef createBillboardProgressControl() {
        // Each typed creator below passes its definition class to createControl and casts the
        // result; the cast holds because the object is built from that same class name.
        return (ISBillboardProgressDef)createControl(
	    ISBillboardProgressDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISBrowseControlDef
     */
    public ISBrowseControlDef createBrowseControl() {
	return (ISBrowseControlDef)createControl(
	    ISBrowseControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISButtonDef
     */
    public ISButtonDef createButton() {
	return (ISButtonDef)createControl(
	    ISButtonDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISCheckBoxDef
     */
    public ISCheckBoxDef createCheckBox() {
	return (ISCheckBoxDef)createControl(
	    ISCheckBoxDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISComboBoxDef
     */
    public ISComboBoxDef createComboBox() {
	return (ISComboBoxDef)createControl(
	    ISComboBoxDef.class);
    }

    /**
     * Inserts a new control row with default geometry and colors at the end of the tab order.
     * @return com.installshield.database.designtime.ISControlDef
     */
    public ISControlDef createControl(Class controlClass) {
        // Obtains a ControlId for the Control table through the inherited newIntId helper before
        // anything is inserted.
        int controlId = newIntId("Control", "ControlId", 1);
        String cn = controlClass.getName();

        // The name prefix is the simple class name: for
        // com.installshield.database.designtime.ISButtonDef, lastIndexOf finds the last dot and
        // the prefix becomes ISButtonDef; a name with no dot gives -1 and is used whole.
        String prefix = cn;
        int index = cn.lastIndexOf('.');

        if (index != -1) {
            prefix = cn.substring(index+1);
        }

        // The Name column value is derived from that prefix by the inherited newStringId helper
        // over the Control table's Name column.
        String name = newStringId("Control", "Name", prefix);

        // MAX(TabOrder) is SQL NULL when this dialog has no controls, which comes back as a null
        // Integer and leaves tab order 0; otherwise the control takes the next slot, e.g. a
        // maximum of 4 gives tab order 5.
        Integer maxTabOrder = queryInteger(SQL.GET_MAX_TAB_ORDER, pack(this.id));
        int tabOrder = 0;

        if (maxTabOrder != null) {
            tabOrder = maxTabOrder.intValue() + 1;
        }

        // The private 13-argument pack lists its values in the same order as the CREATE_CONTROL
        // column list; Type receives the full class name cn, which getControls later hands back to
        // constructControlObject.
        update(SQL.CREATE_CONTROL, pack(controlId, name, this.id, cn, DEFAULT_X, DEFAULT_Y, DEFAULT_WIDTH,
                    DEFAULT_HEIGHT, tabOrder, DEFAULT_IS_FOCUS, DEFAULT_ATTRIBUTES, DEFAULT_BACKGROUND, DEFAULT_FOREGROUND));
        // The definition object is created after the insert so it refers to an existing ControlId;
        // it then gets its initial properties from initControlProperties, which is handed a new
        // ISDatabaseDef over the same connection definition.
        ISControlDef control = constructControlObject(cn, getConnectionDef(), controlId);

        if (control != null) {
            ISDatabaseDef db = new ISDatabaseDef(getConnectionDef());
            control.initControlProperties(db);
        }

        return control;
    }

    /**
     * @return com.installshield.database.designtime.ISDialogEventDef
     */
    public ISDialogEventDef createDialogEvent(String eventType, String uiMode, String actionType, String actionName) {
        ISDialogEventDef def = null;

        // The event definition and its action are created only when the INSERT reports exactly one
        // affected row; any other count returns null and no action is added.
        if (update(SQL.CREATE_EVENT, pack(this.id, eventType, uiMode)) == 1) {
            def = new ISDialogEventDef(getConnectionDef(), this, eventType, uiMode);
            def.addAction(actionType, actionName);
        }

        return def;
    }

    /**
     * Creates a dialog event for the swing UI mode.
     */
    public ISDialogEventDef createDialogEvent(String eventType, String actionType, String actionName) {
        ISDialogEventDef def = null;

        // Same as the four-argument form but with the UI mode fixed to swing in the insert; the
        // event object comes from the three-argument ISDialogEventDef constructor, which takes no
        // uiMode.
        if (update(SQL.CREATE_EVENT, pack(this.id, eventType, "swing")) == 1) {
            def = new ISDialogEventDef(getConnectionDef(), this, eventType);
            def.addAction(actionType, actionName);
        }

        return def;
    }

    /**
     * @return com.installshield.database.designtime.ISFeatureControlDef
     */
    public ISFeatureControlDef createFeatureControl() {
        return (ISFeatureControlDef)createControl(
            ISFeatureControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISFlowLabelDef
     */
    public ISFlowLabelDef createFlowLabel() {
        return (ISFlowLabelDef)createControl(
            ISFlowLabelDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISHtmlControlDef
     */
    public ISHtmlControlDef createHtmlControl() {
        return (ISHtmlControlDef)createControl(
            ISHtmlControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISImageControlDef
     */
    public ISImageControlDef createImageControl() {
        return (ISImageControlDef)createControl(
            ISImageControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISListBoxDef
     */
    public ISListBoxDef createListBox() {
        return (ISListBoxDef)createControl(
            ISListBoxDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISLocaleControlDef
     */
    public ISLocaleControlDef createLocaleControl() {
        return (ISLocaleControlDef)createControl(
            ISLocaleControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISPasswordControlDef
     */
    public ISPasswordControlDef createPasswordControl() {
        return (ISPasswordControlDef)createControl(
            ISPasswordControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISProductControlDef
     */
    public ISProductControlDef createProductControl() {
        return (ISProductControlDef)createControl(
            ISProductControlDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISRadioButtonDef
     */
    public ISRadioButtonDef createRadioButton() {
        return (ISRadioButtonDef)createControl(
            ISRadioButtonDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISStandardProgressDef
     */
    public ISStandardProgressDef createStandardProgress() {
        return (ISStandardProgressDef)createControl(
            ISStandardProgressDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISTextFieldDef
     */
    public ISTextFieldDef createTextField() {
        return (ISTextFieldDef)createControl(
            ISTextFieldDef.class);
    }

    /**
     * @return com.installshield.database.designtime.ISUninstallProductControlDef
     */
    public ISUninstallProductControlDef createUninstallProductControl() {
        return (ISUninstallProductControlDef)createControl(
            ISUninstallProductControlDef.class);
    }

    public void deleteConsoleClassName(String className) {
        // Deletes the console mapping row only when both this dialog id and the given class name
        // match; a different stored class name leaves the row in place.
        update(SQL.DELETE_CONSOLE_CLASS_MAPPING, pack(this.id, className));
    }

    public void deleteControl(ISControlDef control) {
        // Runs removeControl between beginTransaction and commitTransaction so its four DELETE
        // statements belong to one transaction.
        beginTransaction();
        removeControl(control);
        commitTransaction();
    }

    public void deleteEventClassName(String className) {
        // Same dialog-and-class-name match as deleteConsoleClassName, against the swing event
        // class mapping table.
        update(SQL.DELETE_EVENT_CLASS_MAPPING, pack(this.id, className));
    }

    public void deleteSilentClassName(String className) {
        // Same match again, against the silent event class mapping table.
        update(SQL.DELETE_SILENT_CLASS_MAPPING, pack(this.id, className));
    }

    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a base
        // instance with the same id; equal objects share connection definition and id, which keeps
        // hashCode consistent.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        ISContainerDef other = (ISContainerDef)o;
        return (other.getConnectionDef().equals(getConnectionDef()) && other.id == this.id);
    }

    /**
     * @return java.lang.String
     */
    public String getBackgroundColor() {
        return queryString(SQL.GET_BACKGROUND, pack(this.id));
    }

    /**
     * @return java.lang.String
     */
    public String getConsoleClassName() {
        return queryString(SQL.GET_CONSOLE_CLASS, pack(this.id));
    }

    /**
     * Returns the controls of this container in tab order, excluding frame interior panels.
     */
    public ISControlDef[] getControls() {
        // Rows whose Type equals the ISFrameInteriorPanelDef class name are filtered out by the
        // query itself, and ORDER BY TabOrder makes the array follow tab order.
        ArrayList l = query(SQL.GET_CONTROLS, pack(this.id, ISFrameInteriorPanelDef.class.getName()), new ControlResult(getConnectionDef()));
        // ControlResult returns null for rows with an empty Type; those rows are left out.
        l.removeAll(Collections.singleton(null));
        return (ISControlDef[])l.toArray(new ISControlDef[0]);
    }

    /**
     * @return com.installshield.database.designtime.ISButtonDef
     */
    public ISButtonDef getDefaultButton() {
        // Each call reruns getControls and so rebuilds every control object from the database
        // before scanning.
        ISControlDef[] controls = getControls();

        // Scans in tab order and returns the first control reporting itself as default button, or
        // null when none does or the dialog has no controls.
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].isDefaultButton()) {
                return (ISButtonDef)controls[i];
            }
        }

        return null;
    }

    /**
     * @return com.installshield.database.designtime.ISControlDef
     */
    public ISControlDef getDefaultFocusableControl() {
        ISControlDef[] controls = getControls();

        // Same tab-order scan as getDefaultButton: the first control flagged for default focus
        // wins, and null means none is flagged.
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].isDefaultFocus()) {
                return controls[i];
            }
        }

        return null;
    }

    /**
     * @return java.lang.String
     */
    public String getEventClassName() {
        return queryString(SQL.GET_EVENT_CLASS, pack(this.id));
    }

    /**
     * Returns the method name when the event's sequence is a single action of type 0, otherwise null.
     */
    public String getEventMethodName(String eventType, String uiMode) {
        String methodName = null;
        // The event definition is built straight from this container, type and mode; what its
        // action sequence holds decides whether a method lookup happens at all.
        ISDialogEventDef event = new ISDialogEventDef(getConnectionDef(), this, eventType, uiMode);
        ISActionSequenceDef seq = event.getActionSequence();

        if (seq != null) {
            ISActionDef[] actions = seq.getActions();

            if (actions != null && actions.length == 1 && (actions[0].getActionType() == 0)) {
                // The single action's key is used as the ElementKey of the Java_Method row whose
                // Method column is returned; if the sequence is null, or has zero or several
                // actions, or another action type, methodName stays null.
                int elementKey = actions[0].getActionKey();
                methodName = queryString(SQL.GET_METHOD, pack(elementKey));
            }
        }

        return methodName;
    }

    /**
     * @return java.lang.String
     */
    public String getForegroundColor() {
        return queryString(SQL.GET_FOREGROUND, pack(this.id));
    }

    /**
     * @return int
     */
    public int getHeight() {
        return queryInt(SQL.GET_HEIGHT, pack(this.id));
    }

    /**
	 * @return java.lang.String
	 */
	public String getHelp() {
		return queryString(SQL.GET_HTML_HELP, pack(getId()));
	}

    /**
     * @return int
     */
    public int getId() {
        return this.id;
    }

    /**
     * @return java.lang.String
     */
    public String getName() {
        return queryString(SQL.GET_NAME, pack(this.id));
    }

    /**
     * @return java.lang.String
     */
    public String getSilentClassName() {
        return queryString(SQL.GET_SILENT_CLASS, pack(this.id));
    }

    /**
     * @return java.awt.Dimension
     */
    public Dimension getSize() {
        // Width and height are read by two separate queries on each call.
        return new Dimension(getWidth(), getHeight());
    }

    /**
     * @return java.lang.String
     */
    public String getTitle() {
        return queryString(SQL.GET_TITLE, pack(getId()));
    }

    /**
     * @return int
     */
    public int getWidth() {
        return queryInt(SQL.GET_WIDTH, pack(this.id));
    }

    /**
     * @return int
     */
    public int hashCode() {
        // Sum of the connection definition's hash and the id, the same two inputs equals compares.
        return (getConnectionDef().hashCode() + this.id);
    }

    /**
     * @return boolean
     */
    public boolean isEventAdded(String eventType, String uiMode) {
        // True when at least one DialogEvent row matches this dialog, event type and UI mode;
        // createDialogEvent does not consult it before inserting.
        return (queryInt(SQL.COUNT_EVENTS, pack(this.id, eventType, uiMode)) > 0);
    }

    /**
     * Packs the parameters of the control insert statement.
     * @return java.lang.Object[]
     */
    private Object[] pack(int id, String name, int dialogId, String type, String x, String y, String width,
        String height, int tabOrder, Boolean isDefaultFocus, String attributes, String backgroundColor, String foregroundColor) {
        // Integer ids and tab order are turned into objects by the inherited wrap; the Boolean and
        // string defaults are passed through unchanged.
        return new Object[] { wrap(id), name, wrap(dialogId), type, x, y, width, height, wrap(tabOrder),
            isDefaultFocus, attributes, backgroundColor, foregroundColor };
    }

    /**
     * Package-private and without its own transaction; deleteControl supplies one around it.
     */
    void removeControl(ISControlDef def) {
        int controlId = def.getId();
        Object[] params = pack(controlId);
        // Rows in ControlVariableMapping, ControlProperties and ControlEvent that reference the
        // control by ControlId_ are deleted before the Control row itself.
        update(SQL.DELETE_CONTROL_VARIABLES, params);
        update(SQL.DELETE_CONTROL_PROPERTIES, params);
        update(SQL.DELETE_CONTROL_EVENTS, params);
        // This delete also requires DialogId_ to be this container's id, so a control belonging to
        // another dialog keeps its Control row while the dependent rows above are still removed.
        update(SQL.DELETE_CONTROL, pack(controlId, this.id));
    }

    public void setBackgroundColor(String color) {
        update(SQL.SET_BACKGROUND, pack(color, this.id));
    }

    public void setConsoleClassName(String className) {
        // Update-then-insert: with no console mapping row for this dialog the UPDATE matches zero
        // rows and a new row (id, className, INTERNAL_SOURCE) is inserted; with an existing row
        // only ClassName changes and its Type stays as it was.
        if (update(SQL.SET_CONSOLE_CLASS, pack(className, this.id)) == 0) {
            update(SQL.CREATE_CONSOLE_CLASS_MAPPING, pack(this.id, className, INTERNAL_SOURCE));
        }
    }

    public void setEventClassName(String className) {
        // Same update-then-insert as setConsoleClassName, against the swing event class mapping
        // table.
        if (update(SQL.SET_EVENT_CLASS, pack(className, this.id)) == 0) {
            update(SQL.CREATE_EVENT_CLASS_MAPPING, pack(this.id, className, INTERNAL_SOURCE));
        }
    }

    public void setForegroundColor(String color) {
        update(SQL.SET_FOREGROUND, pack(color, this.id));
    }

    public void setHeight(int height) {
        update(SQL.SET_HEIGHT, pack(height, this.id));
    }

	public void setHelp(java.lang.String help) {
		update(SQL.SET_HTML_HELP, pack(help, getId()));
	}

    public void setName(String name) throws DuplicateKeyException, IllegalKeyNameException {
        // validate runs first, so a name it rejects fails before any query is issued.
        validate(name);
        // One (name, id) array serves both statements; COUNT_DIALOGS_BY_NAME skips this dialog
        // through DialogId<>?, so e.g. giving dialog 7 the name it already has counts 0 and the
        // update proceeds.
        Object[] params = pack(name, this.id);

        // check for duplicate name
        if (queryInt(SQL.COUNT_DIALOGS_BY_NAME, params) != 0) {
            throw new DuplicateKeyException(name);
        }

        update(SQL.SET_NAME, params);
    }

    public void resolveResources(WizardServices services) {
    }

    public void setSilentClassName(String className) {
        // Same update-then-insert as the other class-name setters, against the silent event class
        // mapping table.
        if (update(SQL.SET_SILENT_CLASS, pack(className, this.id)) == 0) {
            update(SQL.CREATE_SILENT_CLASS_MAPPING, pack(this.id, className, INTERNAL_SOURCE));
        }
    }

    public void setSize(Dimension size) {
        // Two separate updates, width first; an exception from setHeight leaves the width change
        // already issued.
        setWidth(size.width);
        setHeight(size.height);
    }

    public void setTitle(String title) {
        update(SQL.SET_TITLE, pack(title, getId()));
    }

    public void setWidth(int width) {
        update(SQL.SET_WIDTH, pack(width, this.id));
    }

    /**
     * @return java.lang.String
     */
    public String toString() {
        // Queries the Name column on every call rather than using a cached value.
        return getName();
    }

    /**
     * Maps a (ControlId, Type) row to a control definition.
     */
    private class ControlResult implements ResultProcessor {
        /**
         * Passed on to each constructed control; ControlResult is an inner class so process can
         * call the enclosing container's constructControlObject.
         */
        private ConnectionDef connDef;

        private ControlResult(ConnectionDef connDef) {
            this.connDef = connDef;
        }

        public Object process(ResultSet rs) throws SQLException {
            // Column 1 is ControlId and column 2 is Type, matching the select list of
            // GET_CONTROLS.
            int controlId = rs.getInt(1);

            String type = rs.getString(2);

            // Null or blank Type yields null, which getControls removes; the literal ISBranding
            // maps to a plain ISControlDef; any other value is treated as a class name, so an
            // unloadable one ends the whole query with UnexpectedException.
            if (type == null || type.trim().length() == 0) {
                return null;
            }
            else if (type.equals("ISBranding")) {
                return new ISControlDef(connDef, controlId);
            }

            return constructControlObject(type, connDef, controlId);
        }
    }

    private static class SQL extends ISTableConst {
        /**
         * Statement text only; placeholders are bound positionally by the pack calls above, so
         * changing a parameter order here needs the matching pack arguments changed as well.
         */
        private static final String SET_TITLE                           = "UPDATE Dialog SET Title=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_TITLE                           = "SELECT Title FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        /**
         * Counts dialogs other than the given id that already use the name; setName rejects the
         * name when the count is not zero.
         */
        private static final String COUNT_DIALOGS_BY_NAME               = "SELECT COUNT(*) FROM Dialog" +
                                                                            " WHERE Name=? " +
                                                                            " AND DialogId<>? ";
        private static final String SET_NAME                            = "UPDATE Dialog SET Name=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_NAME                            = "SELECT Name FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        private static final String SET_WIDTH                           = "UPDATE Dialog SET Width=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_WIDTH                           = "SELECT Width FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        private static final String SET_HEIGHT                          = "UPDATE Dialog SET Height=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_HEIGHT                          = "SELECT Height FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        private static final String SET_BACKGROUND                      = "UPDATE Dialog SET BackGroundColor=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_BACKGROUND                      = "SELECT BackGroundColor FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        private static final String SET_FOREGROUND                      = "UPDATE Dialog SET ForeGroundColor=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_FOREGROUND                      = "SELECT ForeGroundColor FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        private static final String SET_HTML_HELP                      	= "UPDATE Dialog SET help=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_HTML_HELP                      	= "SELECT help FROM Dialog" +
                                                                            " WHERE DialogId=? ";         
	    private static final String SET_HELP_SOURCE                 	= "UPDATE Dialog SET HelpSource=? " +
                                                                            " WHERE DialogId=? ";
        private static final String GET_HELP_SOURCE                     = "SELECT HelpSource FROM Dialog" +
                                                                            " WHERE DialogId=? ";
        /**
         * The three dependent tables are matched on ControlId_, while the Control table itself is
         * matched on ControlId.
         */
        private static final String DELETE_CONTROL_VARIABLES            = "DELETE " +
                                                                            " FROM ControlVariableMapping" +
                                                                            " WHERE ControlId_=? ";
        private static final String DELETE_CONTROL_PROPERTIES			= "DELETE " +
                                                                            " FROM ControlProperties" +
                                                                            " WHERE ControlId_=? ";
        private static final String DELETE_CONTROL_EVENTS               = "DELETE " +
                                                                            " FROM ControlEvent" +
                                                                            " WHERE ControlId_=? ";
        private static final String DELETE_CONTROL                      = "DELETE " +
                                                                            " FROM Control" +
                                                                            " WHERE ControlId=? " +
                                                                            " AND DialogId_=? ";
        /**
         * Type is compared with the frame interior panel class name bound by getControls, and
         * ORDER BY TabOrder gives the returned order.
         */
        private static final String GET_CONTROLS                        = "SELECT ControlId, Type FROM Control" +
                                                                            " WHERE DialogId_=? " +
                                                                            " AND Type<>? " +
                                                                            " ORDER BY TabOrder";
        /**
         * Returns NULL rather than a number when the dialog has no Control rows, which
         * createControl treats as an empty tab order.
         */
        private static final String GET_MAX_TAB_ORDER                   = "SELECT " +
                                                                            " MAX(TabOrder) " +
                                                                            " FROM Control" +
                                                                            " WHERE DialogId_=? ";
        private static final String CREATE_CONTROL                      = "INSERT INTO Control " +
                                                                            "(ControlId, Name, DialogId_, Type, X, Y, Width, Height, TabOrder, " +
                                                                            "IsDefaultFocus, Attributes, BackGroundColor, ForeGroundColor) " +
                                                                            "VALUES " +
                                                                            "(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        private static final String GET_SILENT_CLASS                    = "SELECT ClassName FROM " +
                                                                            "DialogSilentEventClassMapping" +
                                                                            " WHERE DialogId_=? ";
        private static final String GET_CONSOLE_CLASS                   = "SELECT ClassName FROM " +
                                                                            "DialogConsoleEventClassMapping" +
                                                                            " WHERE DialogId_=? ";
        private static final String GET_EVENT_CLASS                     = "SELECT ClassName FROM " +
                                                                            "DialogSwingEventClassMapping" +
                                                                            " WHERE DialogId_=? ";
        /**
         * Each mapping table has one UPDATE that rewrites ClassName for the dialog and one INSERT
         * whose third value, Type, receives INTERNAL_SOURCE from the setters.
         */
        private static final String SET_SILENT_CLASS                    = "UPDATE " +
                                                                            "DialogSilentEventClassMapping" +
                                                                            " SET ClassName=? " +
                                                                            " WHERE DialogId_=? ";
        private static final String CREATE_SILENT_CLASS_MAPPING         = "INSERT INTO " +
                                                                            "DialogSilentEventClassMapping" +
                                                                            " (DialogId_, ClassName, Type) " +
                                                                            "VALUES " + "(?,?,?)";
        private static final String SET_CONSOLE_CLASS                   = "UPDATE " +
                                                                            "DialogConsoleEventClassMapping" +
                                                                            " SET ClassName=? " +
                                                                            " WHERE DialogId_=? ";
        private static final String CREATE_CONSOLE_CLASS_MAPPING        = "INSERT INTO " +
                                                                            "DialogConsoleEventClassMapping" +
                                                                            " (DialogId_, ClassName, Type) " +
                                                                            "VALUES " + "(?,?,?)";
        private static final String SET_EVENT_CLASS                     = "UPDATE " +
                                                                            "DialogSwingEventClassMapping" +
                                                                            " SET ClassName=? " +
                                                                            " WHERE DialogId_=? ";
        private static final String CREATE_EVENT_CLASS_MAPPING          = "INSERT INTO " +
                                                                            "DialogSwingEventClassMapping" +
                                                                            " (DialogId_, ClassName, Type) " +
                                                                            "VALUES " + "(?,?,?)";
        /**
         * The mapping deletes match on both dialog id and class name, so each removes only the
         * mapping that names the given class.
         */
        private static final String DELETE_EVENT_CLASS_MAPPING          = "DELETE " +
                                                                            " FROM " +
                                                                            "DialogSwingEventClassMapping" +
                                                                            " WHERE DialogId_=? " +
                                                                            " AND ClassName=? ";
        private static final String DELETE_CONSOLE_CLASS_MAPPING        = "DELETE " +
                                                                            " FROM " +
                                                                            "DialogConsoleEventClassMapping" +
                                                                            " WHERE DialogId_=? " +
                                                                            " AND ClassName=? ";
        private static final String DELETE_SILENT_CLASS_MAPPING         = "DELETE " +
                                                                            " FROM " +
                                                                            "DialogSilentEventClassMapping" +
                                                                            " WHERE DialogId_=? " +
                                                                            " AND ClassName=? ";
        /**
         * Inserts only the key columns of a dialog event; actions are attached afterwards through
         * addAction on the returned definition.
         */
        private static final String CREATE_EVENT                        = "INSERT INTO DialogEvent" +
                                                                            " (DialogId_, EventType, UIMode) " + "VALUES " + "(?,?,?)";
        private static final String GET_METHOD                          = "SELECT Method" +
                                                                            " FROM Java_Method" +
                                                                            " WHERE ElementKey=? ";
        /**
         * Used by isEventAdded; any positive count means the event already exists for that type
         * and mode.
         */
        private static final String COUNT_EVENTS                        = "SELECT COUNT(*) FROM DialogEvent" +
                                                                            " WHERE DialogId_=? " +
                                                                            " AND EventType=? " +
                                                                            " AND UIMode=? ";
    }
}
