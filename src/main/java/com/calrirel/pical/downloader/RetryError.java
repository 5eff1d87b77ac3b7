/*
 * Checked exception whose fixed message reports that retries ran out.
 */
package com.calrirel.pical.downloader;

public class RetryError extends Exception {
    public RetryError() {
        super("Maximum retry exceeded");
    }
}
