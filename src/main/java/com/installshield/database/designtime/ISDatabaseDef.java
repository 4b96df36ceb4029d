/*
 * Creates and finds the design-time records of a wizard's dialog database through the inherited
 * SQL helpers, and hands back definition objects that each carry the shared connection definition
 * and a row id or key. The constructor makes sure the schema exists before any other call runs, so
 * every later query can rely on the tables. New rows take their ids from newIntId, one more than
 * the column's current maximum. Dialog rows become panel, question panel, frame or modal dialog
 * objects according to their Class column. The chosen installation type is kept as an ordinary row
 * of the Variable table, which ties setSelectedInstallationType, getSelectedInstallationType and
 * updateFeaturesForInstallType together.
 */
package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.DuplicateKeyException;
import com.installshield.database.IllegalKeyNameException;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;
import com.installshield.exception.UnexpectedException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The design-time dialog database of a wizard: its panels, frames and modal
 * dialogs (Dialog rows, named uniquely), events, variables, installation
 * types, setup files and help directories. A database without the tables gets
 * them from the schema resource "schema.sql" beside this class.
 */
public class ISDatabaseDef extends SQLProcessor {
    /**
     * Name of the Variable row that holds the chosen installation type's name; the setter writes
     * it through setVariableValue and the getter reads it through getVariable.
     */
    private static final String SELECTED_INSTALLATION_TYPE = "SelectedInstallationType";

    public ISDatabaseDef(ConnectionDef def) {
        super(def);
        // The Dialog table stands for the whole schema: the script runs only when it is missing,
        // so opening a database that already has its tables leaves the data as it is.
        if (!tableExists("Dialog")) {
            InputStream in = ISDatabaseDef.class.getResourceAsStream("schema.sql");
            try {
                // runScript skips lines starting with "--" and passes each semicolon-ended
                // statement to update; an IOException while reading comes back as
                // UnexpectedException.
                runScript(in);
                in.close();
            } catch (IOException e) {
                throw new UnexpectedException(e);
            }
        }
    }

    public void addHelpDirectory(String directory) {
        // The id is computed before the insert: with directories 1 and 2 stored the new one gets
        // 3, and with none it gets 1; getHelpDirctories lists them in this id order.
        update(SQL.ADD_HELP_DIRECTORY, pack(newIntId("HelpDirectory", "HelpDirectoryId", 1), directory));
    }

    /**
     * Inserts a Dialog row of the given class, with the name as its internal
     * name too, once the name is found legal and unused.
     */
    private int createDialog(String name, String dialogClass, ISFrameDef frame) throws DuplicateKeyException, IllegalKeyNameException {
        // validate rejects anything that is not a Java identifier before the uniqueness count
        // runs, so an IllegalKeyNameException wins over a DuplicateKeyException.
        validate(name);
        // The count covers every Dialog row whatever its class, so a frame, a modal dialog and a
        // panel cannot share a name.
        if (queryInt(SQL.COUNT_DIALOGS_BY_NAME, pack(name)) > 0)
            throw new DuplicateKeyException(name);
        int id = newIntId("Dialog", "DialogId", 1);
        // The name goes into both Name and InternalName, and FrameId_ gets an SQL NULL when no
        // frame is given, because bind sets null as the parameter type's NULL.
        update(SQL.CREATE_DIALOG, pack(id, name, name, dialogClass, "SystemColor.control", "SystemColor.controlText",
            frame == null ? null : new Integer(frame.getId())));
        return id;
    }

    public ISEventDef createEvent(String name, String uuid) {
        // Event names are not checked for uniqueness; with two events of one name, getEventByName
        // returns whichever row its query yields first.
        int id = newIntId("Event", "EventId", 1);
        update(SQL.CREATE_EVENT, pack(id, name, uuid));
        return new ISEventDef(getConnectionDef(), id);
    }

    public ISFrameDef createFrame(String name) throws DuplicateKeyException, IllegalKeyNameException {
        // A frame is never placed inside another frame, so its FrameId_ stays NULL.
        return new ISFrameDef(getConnectionDef(), createDialog(name, ISContainerDef.FRAME_TYPE, null));
    }

    public ISInstallationTypeDef createInstallationType(String name, String displayName) {
        int id = newIntId("InstallationType", "InstallationTypeId", 1);
        update(SQL.CREATE_INSTALLATION_TYPE, pack(id, name, displayName));
        return new ISInstallationTypeDef(getConnectionDef(), id);
    }

    public ISModalDialogDef createModalDialog(String name) throws DuplicateKeyException, IllegalKeyNameException {
        return new ISModalDialogDef(getConnectionDef(), createDialog(name, ISContainerDef.MODAL_DIALOG_TYPE, null));
    }

    public ISPanelDef createPanel(String name, ISFrameDef frame) throws DuplicateKeyException, IllegalKeyNameException {
        // The frame's id becomes the panel's FrameId_; passing null leaves the panel without a
        // frame.
        return new ISPanelDef(getConnectionDef(), createDialog(name, ISContainerDef.PANEL_TYPE, frame));
    }

    public ISQuestionPanelDef createQuestionPanel(String name, ISFrameDef frame) throws DuplicateKeyException, IllegalKeyNameException {
        return new ISQuestionPanelDef(getConnectionDef(), createDialog(name, ISContainerDef.QUESTION_DIALOG_TYPE, frame));
    }

    public ISSetupFileDef createSetupFile(String file, boolean includeLocalizedFiles) {
        int id = newIntId("SetupFile", "SetupFileId", 1);
        // wrap turns the flag into Boolean.TRUE or Boolean.FALSE for binding.
        update(SQL.CREATE_SETUP_FILE, pack(id, file, wrap(includeLocalizedFiles)));
        return new ISSetupFileDef(getConnectionDef(), id);
    }

    /**
     * Returns the first dialog the query finds, or null.
     */
    private ISContainerDef findDialog(String sql, Object[] params) {
        // DialogResult picks the subclass from the Class column, so the callers' casts hold only
        // because each query limits the classes it matches.
        ArrayList l = query(sql, params, new DialogResult());
        return l.size() > 0 ? (ISContainerDef) l.get(0) : null;
    }

    /**
     * Returns the event of the dialog for the event type and UI mode, or null
     * when the dialog has no such event.
     */
    public ISDialogEventDef getDialogEvent(ISContainerDef def, String eventType, String uiMode) {
        // Whether the event exists is decided by the container's isEventAdded; the returned
        // definition is keyed by dialog, event type and UI mode, not by an id.
        if (def == null || !def.isEventAdded(eventType, uiMode))
            return null;
        return new ISDialogEventDef(getConnectionDef(), def, eventType, uiMode);
    }

    public ISEventDef getEventByName(String name) {
        Integer id = queryInteger(SQL.GET_EVENT_BY_NAME, pack(name));
        return id == null ? null : new ISEventDef(getConnectionDef(), id.intValue());
    }

    public ISEventDef getEventByUUID(String uuid) {
        Integer id = queryInteger(SQL.GET_EVENT_BY_UUID, pack(uuid));
        return id == null ? null : new ISEventDef(getConnectionDef(), id.intValue());
    }

    public ISFrameDef getFrame(String name) {
        // GET_DIALOG matches either of two classes; passing FRAME_TYPE twice lets only frames
        // through.
        return (ISFrameDef) findDialog(SQL.GET_DIALOG, pack(name, ISContainerDef.FRAME_TYPE, ISContainerDef.FRAME_TYPE));
    }

    public String[] getHelpDirctories() {
        return queryStrings(SQL.GET_HELP_DIRECTORIES, null);
    }

    public ISInstallationTypeDef[] getInstallationTypes() {
        // Each id becomes a definition that shares this database's connection definition; its
        // fields are read only when its own getters are called.
        Integer[] ids = queryIntegers(SQL.GET_INSTALLATION_TYPES, null);
        ISInstallationTypeDef[] types = new ISInstallationTypeDef[ids.length];
        for (int i = 0; i < ids.length; i++)
            types[i] = new ISInstallationTypeDef(getConnectionDef(), ids[i].intValue());
        return types;
    }

    public ISModalDialogDef getModalDialog(String name) {
        return (ISModalDialogDef) findDialog(SQL.GET_DIALOG, pack(name, ISContainerDef.MODAL_DIALOG_TYPE, ISContainerDef.MODAL_DIALOG_TYPE));
    }

    /**
     * Returns the panel or question panel of the name, or null.
     */
    public ISPanelDef getPanel(String name) {
        // Both classes qualify, so a question panel comes back as the ISQuestionPanelDef that
        // DialogResult builds for it.
        return (ISPanelDef) findDialog(SQL.GET_DIALOG, pack(name, ISContainerDef.PANEL_TYPE, ISContainerDef.QUESTION_DIALOG_TYPE));
    }

    public ISPanelDef[] getPanels() {
        // Rows come in DialogId order, which, since each new id is the maximum plus one, is the
        // order the panels were created in.
        ArrayList l = query(SQL.GET_DIALOGS, pack(ISContainerDef.PANEL_TYPE, ISContainerDef.QUESTION_DIALOG_TYPE), new DialogResult());
        return (ISPanelDef[]) l.toArray(new ISPanelDef[0]);
    }

    /**
     * Returns the frames and modal dialogs.
     */
    public ISWindowDef[] getWindows() {
        // The same query with the window classes returns frames and modal dialogs together, in
        // DialogId order.
        ArrayList l = query(SQL.GET_DIALOGS, pack(ISContainerDef.FRAME_TYPE, ISContainerDef.MODAL_DIALOG_TYPE), new DialogResult());
        return (ISWindowDef[]) l.toArray(new ISWindowDef[0]);
    }

    /**
     * Returns the class of the run-time control for a control definition
     * class in a user interface: the one set by setRTControlClass, else
     * com.installshield.ui.controls.<ui>.<Ui><Kind>, where the definition
     * class is IS<Kind>Def (ISButtonDef in "swing" gives
     * com.installshield.ui.controls.swing.SwingButton).
     */
    public String getRTControlClass(String definitionClass, String uiName) {
        // A class set through setRTControlClass for this pair takes precedence over the derived
        // name.
        String className = queryString(SQL.GET_RT_CONTROL_CLASS, pack(definitionClass, uiName));
        if (className == null) {
            // For "com.x.ISButtonDef", lastIndexOf('.') keeps "ISButtonDef"; removing "IS" gives
            // "ButtonDef" and removing "Def" gives "Button". A name without a dot gives index 0
            // and is kept whole.
            String kind = definitionClass.substring(definitionClass.lastIndexOf('.') + 1);
            if (kind.startsWith("IS"))
                kind = kind.substring(2);
            if (kind.endsWith("Def"))
                kind = kind.substring(0, kind.length() - 3);
            // The UI name's first letter is capitalised, so "swing" gives "Swing"; an empty UI
            // name throws at charAt(0).
            className = "com.installshield.ui.controls." + uiName + "." + Character.toUpperCase(uiName.charAt(0)) + uiName.substring(1) + kind;
        }
        return className;
    }

    /**
     * Returns the name of the installation type chosen, or null.
     */
    public String getSelectedInstallationType() {
        // Null results both when the variable has no row and when its stored value is null.
        ISVariableDef v = getVariable(SELECTED_INSTALLATION_TYPE);
        return v == null ? null : v.getValue();
    }

    public ISSetupFileDef[] getSetupFiles() {
        Integer[] ids = queryIntegers(SQL.GET_SETUP_FILES, null);
        ISSetupFileDef[] files = new ISSetupFileDef[ids.length];
        for (int i = 0; i < ids.length; i++)
            files[i] = new ISSetupFileDef(getConnectionDef(), ids[i].intValue());
        return files;
    }

    /**
     * Returns the variable of the name, or null when it has never been set.
     */
    public ISVariableDef getVariable(String name) {
        // The count check keeps a definition from being returned for a name that has no Variable
        // row.
        if (queryInt(SQL.COUNT_VARIABLES, pack(name)) == 0)
            return null;
        return new ISVariableDef(getConnectionDef(), name);
    }

    public void setRTControlClass(String definitionClass, String uiName, String className) {
        // Delete followed by insert acts as a replace, so each definition class and UI mode pair
        // keeps at most one row.
        update(SQL.DELETE_RT_CONTROL_CLASS, pack(definitionClass, uiName));
        update(SQL.ADD_RT_CONTROL_CLASS, pack(definitionClass, uiName, className));
    }

    /**
     * Records the installation type chosen by name; "" chooses none.
     */
    public void setSelectedInstallationType(String name) {
        // The name is stored as the variable's value; the row is created on first use by
        // setVariableValue.
        setVariableValue(SELECTED_INSTALLATION_TYPE, name);
    }

    public void setVariableValue(String name, String value) {
        // update returns the number of rows changed; 0 means the name has no row yet, so one is
        // inserted with Secret false. An existing row keeps its Secret flag.
        if (update(SQL.SET_VARIABLE, pack(value, name)) == 0)
            update(SQL.ADD_VARIABLE, pack(name, value, Boolean.FALSE));
    }

    /**
     * Adds a feature to the chosen installation type or takes it out; with no
     * type chosen nothing changes.
     */
    public void updateFeaturesForInstallType(String beanId, boolean active) {
        // With no type chosen the name is null, bound as SQL NULL; Name=NULL matches no row, so
        // typeId is null and nothing changes.
        Integer typeId = queryInteger(SQL.GET_INSTALLATION_TYPE_BY_NAME, pack(getSelectedInstallationType()));
        if (typeId != null)
            new ISInstallationTypeDef(getConnectionDef(), typeId.intValue()).setFeature(beanId, active);
    }

    /**
     * Maps a (DialogId, Class) row to the definition of its class.
     */
    private class DialogResult implements ResultProcessor {
        public Object process(ResultSet rs) throws SQLException {
            // Column 1 is DialogId and column 2 is Class, the order that both GET_DIALOG and
            // GET_DIALOGS select.
            int id = rs.getInt(1);
            String dialogClass = rs.getString(2);
            if (ISContainerDef.QUESTION_DIALOG_TYPE.equals(dialogClass))
                return new ISQuestionPanelDef(getConnectionDef(), id);
            else if (ISContainerDef.FRAME_TYPE.equals(dialogClass))
                return new ISFrameDef(getConnectionDef(), id);
            else if (ISContainerDef.MODAL_DIALOG_TYPE.equals(dialogClass))
                return new ISModalDialogDef(getConnectionDef(), id);
            // Any other class, PANEL_TYPE included, becomes a plain panel definition.
            return new ISPanelDef(getConnectionDef(), id);
        }
    }

    /**
     * Each "?" is bound in order by the inherited bind, from the values the callers pass through
     * pack.
     */
    private static class SQL extends ISTableConst {
        private static final String COUNT_DIALOGS_BY_NAME = "SELECT COUNT(*) FROM Dialog WHERE Name=?";
        private static final String CREATE_DIALOG = "INSERT INTO Dialog (DialogId, Name, InternalName, Class, BackGroundColor, ForeGroundColor, FrameId_) VALUES (?,?,?,?,?,?,?)";
        private static final String GET_DIALOG = "SELECT DialogId, Class FROM Dialog WHERE Name=? AND (Class=? OR Class=?)";
        private static final String GET_DIALOGS = "SELECT DialogId, Class FROM Dialog WHERE Class=? OR Class=? ORDER BY DialogId";
        private static final String CREATE_EVENT = "INSERT INTO Event (EventId, Name, UUID) VALUES (?,?,?)";
        private static final String GET_EVENT_BY_NAME = "SELECT EventId FROM Event WHERE Name=?";
        private static final String GET_EVENT_BY_UUID = "SELECT EventId FROM Event WHERE UUID=?";
        private static final String CREATE_INSTALLATION_TYPE = "INSERT INTO InstallationType (InstallationTypeId, Name, DisplayName) VALUES (?,?,?)";
        private static final String GET_INSTALLATION_TYPES = "SELECT InstallationTypeId FROM InstallationType ORDER BY InstallationTypeId";
        private static final String GET_INSTALLATION_TYPE_BY_NAME = "SELECT InstallationTypeId FROM InstallationType WHERE Name=?";
        private static final String CREATE_SETUP_FILE = "INSERT INTO SetupFile (SetupFileId, File, IncludeLocalizedFiles) VALUES (?,?,?)";
        private static final String GET_SETUP_FILES = "SELECT SetupFileId FROM SetupFile ORDER BY SetupFileId";
        private static final String ADD_HELP_DIRECTORY = "INSERT INTO HelpDirectory (HelpDirectoryId, Directory) VALUES (?,?)";
        private static final String GET_HELP_DIRECTORIES = "SELECT Directory FROM HelpDirectory ORDER BY HelpDirectoryId";
        private static final String GET_RT_CONTROL_CLASS = "SELECT ClassName FROM RTControlClass WHERE DefinitionClass=? AND UIMode=?";
        private static final String DELETE_RT_CONTROL_CLASS = "DELETE FROM RTControlClass WHERE DefinitionClass=? AND UIMode=?";
        private static final String ADD_RT_CONTROL_CLASS = "INSERT INTO RTControlClass (DefinitionClass, UIMode, ClassName) VALUES (?,?,?)";
        private static final String COUNT_VARIABLES = "SELECT COUNT(*) FROM Variable WHERE Name=?";
        private static final String SET_VARIABLE = "UPDATE Variable SET Value=? WHERE Name=?";
        private static final String ADD_VARIABLE = "INSERT INTO Variable (Name, Value, Secret) VALUES (?,?,?)";
    }
}
