/*
 * Builds a UrlDownloader for a URL given as a string or Uri, parsing it first. On first use it
 * caches the app's LocalBroadcastManager in a static field shared by all calls.
 */
package com.calrirel.pical.downloader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.calrirel.util.FileUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloaderFactory {

    private static LocalBroadcastManager broadcastManager;

    public static AbstractDownloader create(Context context, Uri url, File file) throws MalformedURLException {
        // The Uri is converted to its string form and parsed the same way as a plain string.
        return create(context, url.toString(), file);
    }

    public static AbstractDownloader create(Context context, String url, File file) throws MalformedURLException {

        // An unparsable string throws MalformedURLException before the broadcast manager is touched.
        URL parsedUrl = new URL(url);

        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        FileUtils.removeFileExtension(parsedUrl.toString());

        return new UrlDownloader(parsedUrl, file);
    }

}
