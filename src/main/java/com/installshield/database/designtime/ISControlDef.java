package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.DuplicateKeyException;
import com.installshield.database.IllegalKeyNameException;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;

import java.awt.Rectangle;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Design-time view of one Control row, identified by its ControlId: name,
 * dialog, bounds, tab order, default focus and the kind's own properties
 * (ControlProperties rows). Control names are unique over the database.
 */
public class ISControlDef extends SQLProcessor {
    private int id;

    public ISControlDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public Rectangle getBounds() {
        // Expects the control's row to exist; the single row of X, Y, Width and Height becomes the
        // Rectangle.
        return (Rectangle) query(SQL.GET_BOUNDS, pack(id), new BoundsResult()).get(0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return queryString(SQL.GET_NAME, pack(id));
    }

    /**
     * Returns a property of the control, or null when it has none of that name.
     */
    public String getProperty(String property) {
        // The property and the control id are both bound, so each control keeps its own value.
        return queryString(SQL.GET_PROPERTY, pack(id, property));
    }

    /**
     * The class name of the definition, or "ISBranding".
     */
    public String getType() {
        return queryString(SQL.GET_TYPE, pack(id));
    }

    /**
     * Writes the default properties of a new control of this kind; a plain
     * control has none.
     */
    public void initControlProperties(ISDatabaseDef db) {
    }

    /**
     * Only buttons can be default buttons.
     */
    public boolean isDefaultButton() {
        return false;
    }

    public boolean isDefaultFocus() {
        // The stored Boolean comes back as text; only "true", in any case, gives true, and a
        // missing value gives false.
        return Boolean.valueOf(queryString(SQL.GET_DEFAULT_FOCUS, pack(id))).booleanValue();
    }

    public void setBounds(Rectangle bounds) {
        // The values follow the order of SET_BOUNDS, with the id last for the WHERE.
        update(SQL.SET_BOUNDS, pack(bounds.x, bounds.y, bounds.width, bounds.height, id));
    }

    public void setDefaultFocus(boolean focus) {
        update(SQL.SET_DEFAULT_FOCUS, pack(wrap(focus), id));
    }

    /**
     * Moves the control to a dialog; refused when the dialog has another
     * control of this control's name.
     */
    public void setDialog(ISContainerDef dialog) throws DuplicateKeyException {
        // The check is only within the target dialog. The control itself is excluded by id, so
        // moving it into its own dialog passes.
        if (queryInt(SQL.COUNT_NAME_IN_DIALOG, pack(dialog.getId(), getName(), id)) > 0)
            throw new DuplicateKeyException(getName());
        update(SQL.SET_DIALOG, pack(dialog.getId(), id));
    }

    public void setName(String name) throws DuplicateKeyException, IllegalKeyNameException {
        // The name is checked as an identifier before uniqueness. The uniqueness check covers the
        // whole database, excluding this control, so keeping the same name passes.
        validate(name);
        if (queryInt(SQL.COUNT_NAME, pack(name, id)) > 0)
            throw new DuplicateKeyException(name);
        update(SQL.SET_NAME, pack(name, id));
    }

    /**
     * Sets a property of the control; null removes it.
     */
    public void setProperty(String property, String value) {
        // Deleting first leaves at most one row per property. With a null value, the delete alone
        // removes the property.
        update(SQL.DELETE_PROPERTY, pack(id, property));
        if (value != null)
            update(SQL.ADD_PROPERTY, pack(id, property, value));
    }

    public void setTabOrder(int tabOrder) {
        update(SQL.SET_TAB_ORDER, pack(tabOrder, id));
    }

    private static class BoundsResult implements ResultProcessor {
        public Object process(ResultSet rs) throws SQLException {
            return new Rectangle(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
        }
    }

    private static class SQL extends ISTableConst {
        private static final String GET_NAME = "SELECT Name FROM Control WHERE ControlId=?";
        private static final String SET_NAME = "UPDATE Control SET Name=? WHERE ControlId=?";
        private static final String COUNT_NAME = "SELECT COUNT(*) FROM Control WHERE Name=? AND ControlId<>?";
        private static final String COUNT_NAME_IN_DIALOG = "SELECT COUNT(*) FROM Control WHERE DialogId_=? AND Name=? AND ControlId<>?";
        private static final String SET_DIALOG = "UPDATE Control SET DialogId_=? WHERE ControlId=?";
        private static final String GET_TYPE = "SELECT Type FROM Control WHERE ControlId=?";
        private static final String GET_BOUNDS = "SELECT X, Y, Width, Height FROM Control WHERE ControlId=?";
        private static final String SET_BOUNDS = "UPDATE Control SET X=?, Y=?, Width=?, Height=? WHERE ControlId=?";
        private static final String SET_TAB_ORDER = "UPDATE Control SET TabOrder=? WHERE ControlId=?";
        private static final String GET_DEFAULT_FOCUS = "SELECT IsDefaultFocus FROM Control WHERE ControlId=?";
        private static final String SET_DEFAULT_FOCUS = "UPDATE Control SET IsDefaultFocus=? WHERE ControlId=?";
        private static final String GET_PROPERTY = "SELECT Value FROM ControlProperties WHERE ControlId_=? AND Property=?";
        private static final String DELETE_PROPERTY = "DELETE FROM ControlProperties WHERE ControlId_=? AND Property=?";
        private static final String ADD_PROPERTY = "INSERT INTO ControlProperties (ControlId_, Property, Value) VALUES (?,?,?)";
    }
}
