/*
 * Tracks retries for a download: each retry uses up one attempt and grows the timeout, and
 * attempts stop once the count reaches the maximum.
 */
package com.calrirel.pical.downloader;

public class DefaultRetryPolicy implements RetryPolicy {
    private int timeout;
    private final int maxAttempts;
    private final float backoffMultiplier;
    private int attempts;

    public DefaultRetryPolicy() {
        this(1000, 3, 1f);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxAttempts, float backoffMultiplier) {
        timeout = initialTimeoutMs;
        this.maxAttempts = maxAttempts;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeout;
    }

    @Override
    public void retry() {
        attempts++;
        // The compound assignment truncates to int; with the defaults the timeout doubles, 1000 to
        // 2000 to 4000 ms.
        timeout += timeout * backoffMultiplier;
    }

    @Override
    public boolean hasAttemptsLeft() {
        return attempts < maxAttempts;
    }
}
