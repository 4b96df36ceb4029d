package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;

/**
 * A command that an install ran, as the registry records it with the software
 * object it ran for: the command, its result code and output, and the user,
 * password and group it ran as.
 */
public class LoggedExecAction {
    /**
     * One software object, the one the command ran for.
     */
    private SoftwareObject parents = null;
    private String command = null;
    /**
     * Zero until set.
     */
    private int result = 0;
    private String output = null;
    private String userName = null;
    private String password = null;
    private String workgroup = null;

    /**
     * Every field is null, and the result 0, until set.
     */
    public LoggedExecAction() {
    }

    public String getCommand() {
        return command;
    }

    public String getOutput() {
        return output;
    }

    /**
     * The software object the command ran for.
     */
    public SoftwareObject getParents() {
        return parents;
    }

    public String getPassword() {
        return password;
    }

    public int getResult() {
        return result;
    }

    public String getUserName() {
        return userName;
    }

    public String getWorkgroup() {
        return workgroup;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setParents(SoftwareObject parents) {
        this.parents = parents;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkgroup(String workgroup) {
        this.workgroup = workgroup;
    }
}
