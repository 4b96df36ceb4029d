package com.installshield.database;

import com.installshield.boot.CoreFileUtils;
import com.installshield.exception.UnexpectedException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Runs SQL on one database: every statement is prepared and its values bound
 * as parameters; an SQLException comes back as UnexpectedException. The
 * definition classes of the dialog and registry databases extend it.
 */
public class SQLProcessor {
    /**
     * Only the definition is kept; each statement asks ConnectionManager for the connection of
     * this definition.
     */
    private ConnectionDef connDef;

    public SQLProcessor(ConnectionDef connDef) {
        this.connDef = connDef;
    }

    /**
     * Statements stay uncommitted from here until commitTransaction.
     */
    public void beginTransaction() {
        try {
            getConnection().setAutoCommit(false);
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
    }

    /**
     * Binds the values to the statement's parameters in order; values beyond
     * the statement's parameter count are not bound, and null is bound as an
     * SQL NULL of the parameter's type.
     */
    private void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null)
            return;
        ParameterMetaData md = ps.getParameterMetaData();
        // Extra values are ignored; with fewer values than parameters, the remaining parameters
        // stay unbound.
        int count = Math.min(params.length, md.getParameterCount());
        for (int i = 0; i < count; i++) {
            // setNull needs the SQL type, which is why the parameter metadata is read.
            if (params[i] == null)
                ps.setNull(i + 1, md.getParameterType(i + 1));
            else
                ps.setObject(i + 1, params[i]);
        }
    }

    public void commitTransaction() {
        try {
            Connection c = getConnection();
            c.commit();
            // Auto-commit comes back only after the commit succeeds; a failed commit leaves it
            // off.
            c.setAutoCommit(true);
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
    }

    private Connection getConnection() throws SQLException {
        return ConnectionManager.getConnection(connDef);
    }

    public ConnectionDef getConnectionDef() {
        return connDef;
    }

    /**
     * Returns a value of the column of the table that is one more than the
     * highest there, or first when the table has no value yet.
     */
    public int newIntId(String table, String column, int first) {
        // The table and column go into the SQL text unbound, so they must be plain names. For
        // example, MAX 7 gives 8, and an empty table gives first.
        Integer max = queryInteger("SELECT MAX(" + column + ") FROM " + table, null);
        return max == null ? first : max.intValue() + 1;
    }

    /**
     * Returns a value not yet in the column of the table: the prefix, or the
     * prefix followed by the first number from 1 that makes it unused.
     */
    public String newStringId(String table, String column, String prefix) {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + column + "=?";
        String id = prefix;
        // One query per candidate. For example, with "Panel" and "Panel1" taken, the result is
        // "Panel2".
        for (int n = 1; queryInt(sql, pack(id)) > 0; n++)
            id = prefix + n;
        return id;
    }

    /**
     * Ints passed here are boxed by the call, and the array built for the call is returned as it
     * is.
     */
    public Object[] pack(Object... values) {
        return values;
    }

    /**
     * Runs the query and hands each row to the processor; the results, nulls
     * included, come back in row order.
     */
    public ArrayList query(String sql, Object[] params, ResultProcessor rp) {
        ArrayList results = new ArrayList();
        try {
            PreparedStatement ps = getConnection().prepareStatement(sql);
            try {
                bind(ps, params);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    results.add(rp.process(rs));
            } finally {
                // Closing the statement also closes its ResultSet.
                ps.close();
            }
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
        return results;
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    private Object queryFirst(String sql, Object[] params) {
        ArrayList l = query(sql, params, new FirstColumn());
        // Every row is still read and processed; only the first is kept.
        return l.size() > 0 ? l.get(0) : null;
    }

    public int queryInt(String sql, Object[] params) {
        Object o = queryFirst(sql, params);
        // Both no row and an SQL NULL give 0, as MAX over an empty table does; queryInteger tells
        // them apart. The column must be numeric, or the cast fails.
        return o == null ? 0 : ((Number) o).intValue();
    }

    public Integer queryInteger(String sql, Object[] params) {
        Object o = queryFirst(sql, params);
        return o == null ? null : new Integer(((Number) o).intValue());
    }

    public Integer[] queryIntegers(String sql, Object[] params) {
        ArrayList l = query(sql, params, new FirstColumn());
        Integer[] result = new Integer[l.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = l.get(i) == null ? null : new Integer(((Number) l.get(i)).intValue());
        return result;
    }

    public String queryString(String sql, Object[] params) {
        Object o = queryFirst(sql, params);
        return o == null ? null : o.toString();
    }

    public String[] queryStrings(String sql, Object[] params) {
        ArrayList l = query(sql, params, new FirstColumn());
        String[] result = new String[l.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = l.get(i) == null ? null : l.get(i).toString();
        return result;
    }

    /**
     * Runs the statements of an SQL script, each ended by a semicolon; lines
     * starting with "--" are comments.
     */
    public void runScript(InputStream in) throws IOException {
        // The script is read as UTF-8, whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuffer text = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
            // Only whole-line comments are dropped; a "--" after code on the same line stays in
            // the statement.
            if (!line.trim().startsWith("--"))
                text.append(line).append('\n');
        }
        // Every semicolon splits the text, so a statement must not contain one, not even inside a
        // literal.
        StringTokenizer statements = new StringTokenizer(text.toString(), ";");
        while (statements.hasMoreTokens()) {
            String sql = statements.nextToken().trim();
            // Empty pieces are skipped, such as the blank text after the last semicolon.
            if (sql.length() > 0)
                update(sql, null);
        }
    }

    /**
     * Shuts the database down.
     */
    public void shutdown() {
        ConnectionManager.shutdown(connDef);
    }

    /**
     * Tells whether the database has a table of this name, in any case.
     */
    public boolean tableExists(String table) {
        try {
            // Tables of every catalog and schema are listed. Names may come back in another case
            // than written, hence equalsIgnoreCase.
            ResultSet rs = getConnection().getMetaData().getTables(null, null, null, new String[] {"TABLE"});
            try {
                while (rs.next()) {
                    if (rs.getString("TABLE_NAME").equalsIgnoreCase(table))
                        return true;
                }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
        return false;
    }

    /**
     * Runs an insert, update, delete or schema statement and returns the
     * number of rows it changed.
     */
    public int update(String sql, Object[] params) {
        try {
            PreparedStatement ps = getConnection().prepareStatement(sql);
            try {
                bind(ps, params);
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
    }

    /**
     * Refuses a key name that is not a Java identifier, such as null, "" or
     * a name with a blank.
     */
    public void validate(String name) throws IllegalKeyNameException {
        // For example, "Panel1" and "_x" pass; "1Panel" and "my panel" do not.
        boolean legal = name != null && name.length() > 0 && Character.isJavaIdentifierStart(name.charAt(0));
        for (int i = 1; legal && i < name.length(); i++)
            legal = Character.isJavaIdentifierPart(name.charAt(i));
        if (!legal)
            throw new IllegalKeyNameException(name);
    }

    public Object wrap(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    public Object wrap(int value) {
        return new Integer(value);
    }

    public Object wrap(String value) {
        return value;
    }

    /**
     * Writes the whole database, as the HSQLDB script of a file database, to
     * the stream; ConnectionDef.createTempDatabase opens such a script again.
     */
    public void writeScript(OutputStream out) throws IOException {
        String scriptFile = connDef.getScriptFile();
        // Only a file database has a script to copy; any other refuses with IOException.
        if (scriptFile == null)
            throw new IOException("not a file database: " + connDef);
        try {
            Statement s = getConnection().createStatement();
            try {
                // CHECKPOINT has HSQLDB write the current state into the script file before it is
                // copied.
                s.execute("CHECKPOINT");
            } finally {
                s.close();
            }
        } catch (SQLException e) {
            throw new UnexpectedException(e);
        }
        InputStream in = new FileInputStream(scriptFile);
        try {
            CoreFileUtils.copy(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the first column of a row.
     */
    private static class FirstColumn implements ResultProcessor {
        public Object process(ResultSet rs) throws SQLException {
            // JDBC columns count from 1.
            return rs.getObject(1);
        }
    }
}
