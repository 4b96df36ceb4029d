package com.installshield.product;

/**
 * A product operation failed. The code says how: 200 an install destination
 * that cannot be written, 601 an action that cannot do its work.
 */
public class ProductException extends Exception {
    /**
     * Zero when built from a cause alone; the other constructors set the code given.
     */
    private int errorCode = 0;

    public ProductException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ProductException(Throwable cause) {
        // The cause must not be null; its message becomes this exception's message.
        super(cause.getMessage(), cause);
    }

    public ProductException(int errorCode, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
