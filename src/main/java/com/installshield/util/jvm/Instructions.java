package com.installshield.util.jvm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The instruction program of a launcher, one command a line: INITUI, VERIFY
 * &lt;showUI&gt; &lt;flag&gt; &lt;entry&gt; (sets @N1@ when the JVM file entry runs), FINDJVM
 * &lt;a&gt; &lt;b&gt; (sets @N1@ and, to the JVM file found, @S2@), ILAUNCH &lt;entry&gt;
 * &lt;time&gt; and LAUNCH &lt;jvm file&gt; &lt;time&gt; (start the application on a JVM), and
 * IF &lt;value&gt; &lt;label&gt;, ELSE &lt;label&gt;, ENDIF &lt;label&gt;. A value @N1@ is true
 * when it is 1; "/:" ends the program.
 */
public class Instructions {
    private Vector lines = new Vector();

    public Instructions() {
    }

    public void add(String line) {
        // Commands are written in the order added, and nothing checks them, so IF, ELSE and ENDIF
        // must be added in the order they are to run.
        lines.addElement(line);
    }

    public String createElseExpression(String label) {
        return "ELSE " + label;
    }

    public String createEndIfExpression(String label) {
        return "ENDIF " + label;
    }

    public String createFindJVMCommand(String a, String b) {
        // Arguments are joined by single spaces without any quoting.
        return "FINDJVM " + a + " " + b;
    }

    public String createIfExpression(String value, String label) {
        return "IF " + value + " " + label;
    }

    public String createILaunchCommand(String entryIndex, String time) {
        return "ILAUNCH " + entryIndex + " " + time;
    }

    public String createInitializeUICommand() {
        return "INITUI";
    }

    public String createLaunchCommand(String jvmFile, String time) {
        return "LAUNCH " + jvmFile + " " + time;
    }

    public String createVerifyCommand(String showUI, String flag, String entryIndex) {
        return "VERIFY " + showUI + " " + flag + " " + entryIndex;
    }

    public InputStream getInputStream() throws IOException {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++)
            text.append(lines.elementAt(i)).append('\n');
        // Every command ends with '\n', including the last; the program is encoded as UTF-8.
        return new ByteArrayInputStream(text.toString().getBytes("UTF-8"));
    }
}
