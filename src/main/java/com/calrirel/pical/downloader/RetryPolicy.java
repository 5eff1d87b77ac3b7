/*
 * Retry state contract: current timeout, advancing one attempt, and whether attempts remain.
 */
package com.calrirel.pical.downloader;

public interface RetryPolicy {
    int getCurrentTimeout();

    void retry();

    boolean hasAttemptsLeft();
}
