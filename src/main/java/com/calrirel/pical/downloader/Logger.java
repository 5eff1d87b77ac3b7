/*
 * Sends downloader messages to the Android log at debug level, and closes streams without letting
 * a close failure escape.
 */
package com.calrirel.pical.downloader;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * The downloader's log lines go to the device log; closeQuietly drops the error of a close.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted and ignored, so a caller can pass a stream that was never opened.
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            log("Downloader", "Close failed: " + e);
        }
    }
}
