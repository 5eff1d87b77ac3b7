/*
 * openStream calls connect in a loop until it returns a stream or the retry policy runs out.
 * connect resumes from the file's current length and records the expected total in contentLength,
 * which getContentLength reports. onStreamClosed disconnects the last connection, and start hands
 * the transfer to AbstractDownloader.download.
 */
package com.calrirel.pical.downloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL over HTTP into its file. A file that already holds bytes is resumed: the request
 * asks for the rest with a Range header, and a server that sends the whole body anyway has the
 * bytes the file holds skipped. Opening the connection is retried as the retry policy allows, each
 * attempt with the policy's current timeout.
 */
public class UrlDownloader extends AbstractDownloader {

    private static final int BUFFER_SIZE = 8192;
    private HttpURLConnection connection;
    /**
     * Stays -1 until a response arrives, and also when the server gives no length.
     */
    private int contentLength = -1;

    UrlDownloader(URL url, File file) {
        super(url, file);
    }

    @Override
    protected InputStream openStream() throws IOException {
        RetryPolicy retryPolicy = getRetryPolicy();
        while (true) {
            try {
                return connect();
            } catch (IOException e) {
                Logger.log("Downloader", "Connecting failed: " + e);
                // Every IOException uses up an attempt, including a bad status from connect; when
                // none remain, a RetryError wrapped in an IOException is thrown instead of the
                // cause.
                if (!retryPolicy.hasAttemptsLeft())
                    throw new IOException(new RetryError());
                retryPolicy.retry();
            }
        }
    }

    private InputStream connect() throws IOException {
        // Read on every attempt, so a retry resumes from whatever the file holds by then.
        long existing = file.length();
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(getRetryPolicy().getCurrentTimeout());
        connection.setReadTimeout(getRetryPolicy().getCurrentTimeout());
        if (existing > 0)
            connection.setRequestProperty("Range", "bytes=" + existing + "-");
        int code = connection.getResponseCode();
        // Any status other than 200 or 206 closes the connection and fails this attempt.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        InputStream in = connection.getInputStream();
        int length = connection.getContentLength();
        if (code == HttpURLConnection.HTTP_PARTIAL) {
            // A 206 body holds only the rest, so the total adds what the file already holds: 1000
            // bytes on disk plus a 4000-byte body gives 5000.
            contentLength = length < 0 ? -1 : (int) existing + length;
        } else {
            contentLength = length;
            // A 200 body is the whole file, so the bytes already on disk are skipped. skip may
            // return fewer bytes than asked for, hence the loop.
            for (long left = existing; left > 0; ) {
                long skipped = in.skip(left);
                if (skipped <= 0)
                    throw new IOException("Body shorter than the partial file");
                left -= skipped;
            }
        }
        return in;
    }

    @Override
    protected int getContentLength() {
        return contentLength;
    }

    @Override
    protected void onStreamClosed() {
        if (connection != null)
            connection.disconnect();
    }

    @Override
    public void start() throws IOException, InterruptedException {
        // The flag is true when the file already holds bytes, the same test connect uses for its
        // Range header.
        download(BUFFER_SIZE, file.length() > 0);
    }
}
