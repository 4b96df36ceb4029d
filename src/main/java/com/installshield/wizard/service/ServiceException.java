package com.installshield.wizard.service;

/**
 * A service failed; the error code tells what failed.
 */
public class ServiceException extends Exception {
    private int errorCode;

    public ServiceException(int errorCode) {
        this(errorCode, "service error " + errorCode);
    }

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServiceException(Throwable cause) {
        // The cause must not be null, and its message becomes the message of this exception.
        super(cause.getMessage(), cause);
        // A wrapped ServiceException keeps its own code; any other cause gets code 2.
        this.errorCode = cause instanceof ServiceException ? ((ServiceException)cause).getErrorCode() : 2;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the severity; 3 stops the wizard. The services raise none of
     * that severity.
     */
    public int getSeverity() {
        return 0;
    }
}
