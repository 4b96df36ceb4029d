package com.installshield.util.process;

import com.installshield.util.ProcessOutputHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * Describes a process for the system utility service to run (command, arguments, where its
 * output goes) and records how the run went: started, finished or failed, the return code
 * (-1 until known) and the files and directories the run created.
 */
public class ExecuteProcessSupport implements Serializable {
    /**
     * Stored as given; callers share this array with the object.
     */
    private String command;
    private String[] arguments;
    private String stdOutDestination;
    private String stdErrDestination;
    /**
     * Transient: a deserialized copy has no handler until one is set again.
     */
    private transient ProcessOutputHandler processOutputHandler = null;
    // volatile: the run is watched from other threads while it goes on
    private volatile boolean processStarted = false;
    private volatile boolean processFinished = false;
    private volatile boolean processError = false;
    /**
     * Stays -1 until setProcessReturnCode is called, so -1 also means the code is not yet known.
     */
    private volatile int processReturnCode = -1;
    /**
     * Vector's methods are synchronized, so threads reporting created paths can add to it
     * together.
     */
    private Vector createdFilesOrDirectories = new Vector();

    public ExecuteProcessSupport(String command, String[] arguments, String stdOutDestination, String stdErrDestination) {
        this.command = command;
        this.arguments = arguments;
        this.stdOutDestination = stdOutDestination;
        this.stdErrDestination = stdErrDestination;
    }

    public String getCommand() {
        return command;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getArguments() {
        return arguments;
    }

    public String getStdOutDestination() {
        return stdOutDestination;
    }

    public String getStdErrDestination() {
        return stdErrDestination;
    }

    public ProcessOutputHandler getProcessOutputHandler() {
        return processOutputHandler;
    }

    public void setProcessOutputHandler(ProcessOutputHandler processOutputHandler) {
        this.processOutputHandler = processOutputHandler;
    }

    public void setProcessStarted() {
        processStarted = true;
    }

    public void setProcessFinished() {
        processFinished = true;
    }

    public boolean isProcessFinished() {
        return processFinished;
    }

    public void setProcessError() {
        processError = true;
    }

    public boolean isProcessError() {
        return processError;
    }

    public void setProcessReturnCode(int processReturnCode) {
        this.processReturnCode = processReturnCode;
    }

    public int getProcessReturnCode() {
        return processReturnCode;
    }

    /**
     * A null array adds nothing; paths are appended in order and duplicates are kept.
     */
    public void addCreatedFilesOrDirectories(String[] paths) {
        for (int i = 0; paths != null && i < paths.length; i++) {
            createdFilesOrDirectories.addElement(paths[i]);
        }
    }
}
