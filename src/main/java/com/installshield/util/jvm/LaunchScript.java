/*
 * Holds the settings of what a launcher starts and renders them as UTF-8 text, one NAME=value line
 * each, in a fixed order. getInputStream and calculateSize both render the current fields anew, so
 * the size matches the stream only while nothing is set between the two calls. The two create
 * methods only turn raw values into the forms the setters take and leave the fields alone.
 */
package com.installshield.util.jvm;

import com.installshield.wizard.service.WizardServices;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What a launcher starts: the main class with its arguments, on a class path,
 * with system properties (name to value) and other arguments of the java
 * command. This class writes it as lines NAME=value; a platform's subclass
 * writes it in the form its launcher runs.
 */
public class LaunchScript {
    private String title = "";
    private String mainClass = "";
    private String mainClassArgs = "";
    private String otherArgs = "";
    private String[] classPath = new String[0];
    /**
     * Enumerated when written, so SYSTEM_PROPERTY lines come in the table's key order, not
     * necessarily in the order of insertion.
     */
    private Dictionary systemProperties = new Hashtable();
    private boolean consoleVisible = false;
    private boolean autoSetWorkingDir = false;

    public LaunchScript() {
    }

    /**
     * Returns the class path entries as the script holds them; here
     * unchanged.
     */
    public String[] createLaunchScriptClassPath(String[] classPath) {
        // Gives back the same array, not a copy.
        return classPath;
    }

    /**
     * Returns the system properties of "name=value" entries, each part
     * resolved; an entry without '=' has an empty value.
     */
    public Dictionary createLaunchScriptSystemProperties(String[] systemProperties, WizardServices services) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < systemProperties.length; i++) {
            // Splits at the first '=': "a=b=c" gives name "a" and value "b=c", and "debug" gives
            // name "debug" with value "".
            int pos = systemProperties[i].indexOf('=');
            String name = pos != -1 ? systemProperties[i].substring(0, pos) : systemProperties[i];
            String value = pos != -1 ? systemProperties[i].substring(pos + 1) : "";
            // Name and value are resolved separately; two entries whose names resolve alike keep
            // the later value.
            table.put(services.resolveString(name), services.resolveString(value));
        }
        return table;
    }

    public long calculateSize() throws IOException {
        // Counts UTF-8 bytes, not characters: a title of "é" adds two bytes.
        return getBytes().length;
    }

    private byte[] getBytes() throws IOException {
        StringBuffer text = new StringBuffer();
        // Every line, the last one too, ends in '\n' whatever the platform.
        text.append("TITLE=").append(title).append('\n');
        text.append("MAIN_CLASS=").append(mainClass).append('\n');
        text.append("MAIN_CLASS_ARGS=").append(mainClassArgs).append('\n');
        text.append("CLASSPATH=");
        // The separator goes before every entry but the first and is that of the running platform:
        // {"a.jar", "b.jar"} gives "a.jar:b.jar" on Unix and "a.jar;b.jar" on Windows, and no
        // entries give an empty value.
        for (int i = 0; i < classPath.length; i++)
            text.append(i > 0 ? File.pathSeparator : "").append(classPath[i]);
        text.append('\n');
        for (Enumeration e = systemProperties.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            text.append("SYSTEM_PROPERTY=").append(name).append('=').append(systemProperties.get(name)).append('\n');
        }
        text.append("JAVA_ARGS=").append(otherArgs).append('\n');
        // Booleans are written as "true" or "false".
        text.append("CONSOLE=").append(consoleVisible).append('\n');
        text.append("AUTO_SET_WORKING_DIR=").append(autoSetWorkingDir).append('\n');
        return text.toString().getBytes("UTF-8");
    }

    public boolean getAutoSetWorkingDir() {
        return autoSetWorkingDir;
    }

    public String[] getClassPath() {
        return classPath;
    }

    public boolean getConsoleVisible() {
        return consoleVisible;
    }

    public InputStream getInputStream() throws IOException {
        return new ByteArrayInputStream(getBytes());
    }

    public String getMainClass() {
        return mainClass;
    }

    public String getMainClassArgs() {
        return mainClassArgs;
    }

    public String getOtherArgs() {
        return otherArgs;
    }

    /**
     * Returns the held dictionary itself, so changes made through it alter what is written.
     */
    public Dictionary getSystemProperties() {
        return systemProperties;
    }

    public String getTitle() {
        return title;
    }

    public void setAutoSetWorkingDir(boolean autoSetWorkingDir) {
        this.autoSetWorkingDir = autoSetWorkingDir;
    }

    public void setClassPath(String[] classPath) {
        this.classPath = classPath;
    }

    public void setConsoleVisible(boolean consoleVisible) {
        this.consoleVisible = consoleVisible;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    public void setMainClassArgs(String mainClassArgs) {
        this.mainClassArgs = mainClassArgs;
    }

    public void setOtherArgs(String otherArgs) {
        this.otherArgs = otherArgs;
    }

    public void setSystemProperties(Dictionary systemProperties) {
        this.systemProperties = systemProperties;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
