package com.installshield.wizard.service;

/**
 * An operation that runs apart from its caller: the key to wait on and the
 * state its workers update. ended() marks it finished and wakes the waiters.
 */
public class AsynchronousOperation {
    /**
     * The key also guards ended, so the flag and the wakeup are seen together under the same lock.
     */
    private OperationKey key = new OperationKey();
    private MutableOperationState state;
    private boolean ended = false;

    public AsynchronousOperation() {
        this(new MutableOperationState());
    }

    public AsynchronousOperation(MutableOperationState state) {
        this.state = state;
    }

    public OperationKey getKey() {
        return key;
    }

    public MutableOperationState getState() {
        return state;
    }

    public boolean isEnded() {
        synchronized (key) {
            return ended;
        }
    }

    public void ended() {
        synchronized (key) {
            // The flag is set before notifyAll under the same lock. A waiter that checks isEnded
            // and waits while holding the key therefore cannot miss the end.
            ended = true;
            key.notifyAll();
        }
    }
}
