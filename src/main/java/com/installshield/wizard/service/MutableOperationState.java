package com.installshield.wizard.service;

/**
 * The state of a running operation that its workers update: status texts,
 * percent complete and cancellation. Work reports progress in weighted units:
 * updatePercentComplete(weight, increment, scale) counts increment/scale of a
 * part whose share of the whole is weight out of the total weight.
 */
public class MutableOperationState {
    private String statusDescription = "";
    private String statusDetail = "";
    private int percentComplete = 0;
    private boolean canceled = false;
    private long updateCounter = 0;
    /**
     * The default of 100 makes weights given in percent points count directly as percent.
     */
    private long totalWeight = 100;
    /**
     * This is a double so that fractions from small increments add up instead of being cut off on
     * each call.
     */
    private double doneWeight = 0;

    public MutableOperationState() {
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized String getStatusDescription() {
        return statusDescription;
    }

    public synchronized void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public synchronized String getStatusDetail() {
        return statusDetail;
    }

    public synchronized void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public synchronized int getPercentComplete() {
        return percentComplete;
    }

    public synchronized void setPercentComplete(int percentComplete) {
        // The value is clamped, so -5 becomes 0 and 130 becomes 100.
        this.percentComplete = Math.max(0, Math.min(100, percentComplete));
    }

    /**
     * The weight of the whole operation, e.g. its estimated time; 100 by
     * default. Setting it starts the weighted count again.
     */
    public synchronized void setTotalWeight(long totalWeight) {
        this.totalWeight = totalWeight;
        // The done weight is reset so that progress counted against the old total does not carry
        // into the new one. percentComplete is left as it is.
        doneWeight = 0;
    }

    public synchronized long getTotalWeight() {
        return totalWeight;
    }

    /**
     * Counts increment/scale of a part of the given weight as done, and adds
     * the increment to the update counter.
     */
    public synchronized void updatePercentComplete(long weight, long increment, long scale) {
        // The counter is updated even when scale or totalWeight is zero or less; in that case the
        // percentage is left unchanged.
        updateCounter += increment;
        if (scale > 0 && totalWeight > 0) {
            // For example, weight 40, increment 1 and scale 4 add 10. With a total weight of 200
            // that gives 5%.
            doneWeight += (double)weight * increment / scale;
            // The result is truncated toward zero and then clamped, so a done weight above the
            // total shows 100%.
            setPercentComplete((int)(doneWeight * 100 / totalWeight));
        }
    }

    /**
     * The weight counted as done so far.
     */
    public synchronized double getCompletedWeight() {
        return doneWeight;
    }

    public synchronized void resetUpdateCounter() {
        updateCounter = 0;
    }

    public synchronized long getUpdateCounter() {
        return updateCounter;
    }
}
