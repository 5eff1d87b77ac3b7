/*
 * Callback for download progress: current and total byte counts for a URL.
 */
package com.calrirel.pical.downloader;

import java.net.URL;

public interface ProgressListener {
    void onProgress(URL url, int current, int total);
}
