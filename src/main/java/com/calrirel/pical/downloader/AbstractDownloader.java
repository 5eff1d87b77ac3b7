/*
 * Copies a URL's content into a local file; subclasses supply the stream, content length, start
 * logic and a close callback. download opens the file, wraps the subclass stream so closing it
 * calls onStreamClosed, and copies it in buffered chunks while a timer reports progress every 100
 * ms. cancel sets a volatile flag that is checked after each read and ends the copy with
 * InterruptedException.
 */
package com.calrirel.pical.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractDownloader {

    /**
     * Runs on the timer thread, so it reads only volatile fields; no report is sent while the
     * listener is null.
     */
    private final TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (progressListener != null) {
                progressListener.onProgress(url, bytesDownloaded, totalBytes);
            }
        }
    };
    String name;
    final URL url;
    private RetryPolicy retryPolicy;
    public final File file;
    private volatile int bytesDownloaded;
    private volatile int totalBytes;
    private volatile ProgressListener progressListener;
    private volatile boolean cancelled = false;

    AbstractDownloader(URL url, File file) {
        this.url = url;
        this.file = file;
    }

    private void copyStream(InputStream inputStream, int bufferSize, OutputStream out)
            throws IOException, InterruptedException {

        Timer timer = new Timer();

        try {
            // Set initial bytes downloaded
            bytesDownloaded = (int) file.length();
            totalBytes = getContentLength();

            final byte[] buffer = new byte[bufferSize];
            int bytesRead;

            // Zero delay gives the listener a first report at once, then one every 100 ms until
            // the timer is cancelled.
            timer.scheduleAtFixedRate(progressTask, 0, 100);

            // Loop until EOF (-1) is returned
            checkInterrupted();
            while (true) {
                // Read only what is already available when possible
                if (inputStream.available() > 0) {
                    bytesRead = inputStream.read(buffer, 0, Math.min(inputStream.available(), buffer.length));
                } else {
                    bytesRead = inputStream.read(buffer);
                }

                // A cancel during a blocking read takes effect when that read returns, and the
                // chunk just read is not written.
                checkInterrupted();
                if (bytesRead != -1) {
                    // Increment current bytes
                    bytesDownloaded += bytesRead;
                    // Write to file
                    out.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }

            Logger.log("Downloader", "Finished downloading from stream");
        } finally {
            // Clearing the listener stops reports from any timer run still pending, so a listener
            // must be set again for a later copy.
            progressListener = null;
            timer.cancel();
            timer.purge();
            out.flush();
            out.close();
        }
    }

    /**
     * Turns the cancel flag into InterruptedException so cancellation unwinds through the same
     * finally blocks as an I/O error; the flag is never cleared.
     */
    private void checkInterrupted() throws InterruptedException {
        if (cancelled) {
            Logger.log("Downloader", "Received interrupt, cancelling download");
            throw new InterruptedException();
        }
    }

    protected abstract InputStream openStream() throws IOException;

    /**
     * shouldAppend keeps the existing file bytes and false truncates the file. The last check
     * makes a cancel that arrives after the final read still fail the call.
     */
    void download(int bufferSize, boolean shouldAppend) throws IOException,
            InterruptedException {

        Logger.log("Downloader", "Downloading from stream");

        InputStream inputStream = null;
        FileOutputStream out = new FileOutputStream(file, shouldAppend);

        try {
            inputStream = openWrappedStream();

            // Copy our stream
            checkInterrupted();
            copyStream(inputStream, bufferSize, out);
        } finally {
            Logger.closeQuietly(out);
            Logger.closeQuietly(inputStream);
        }

        checkInterrupted();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    protected abstract void onStreamClosed();

    // Delegating stream that notifies the downloader when it is closed
    private class ClosingInputStream extends InputStream {
        private final InputStream wrapped;

        ClosingInputStream(InputStream is) {
            wrapped = is;
        }

        @Override
        public int available() throws IOException {
            return wrapped.available();
        }

        /**
         * onStreamClosed runs only after the underlying close succeeds; if that close throws, the
         * callback is skipped.
         */
        @Override
        public void close() throws IOException {
            wrapped.close();
            onStreamClosed();
        }

        @Override
        public void mark(int readlimit) {
            wrapped.mark(readlimit);
        }

        @Override
        public boolean markSupported() {
            return wrapped.markSupported();
        }

        @Override
        public int read() throws IOException {
            return wrapped.read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return wrapped.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return wrapped.read(buffer, offset, length);
        }

        @Override
        public synchronized void reset() throws IOException {
            wrapped.reset();
        }

        @Override
        public long skip(long n) throws IOException {
            return wrapped.skip(n);
        }
    }

    public final InputStream openWrappedStream() throws IOException {
        return new ClosingInputStream(openStream());
    }

    boolean hasName() {
        return name != null;
    }

    protected abstract int getContentLength();

    public abstract void start() throws IOException, InterruptedException;

    public void cancel() {
        cancelled = true;
    }

    /**
     * Created on first use and kept, so attempt counts and timeout growth carry across calls on
     * this downloader.
     */
    public RetryPolicy getRetryPolicy() {
        if (retryPolicy == null) {
            retryPolicy = new DefaultRetryPolicy();
        }

        return retryPolicy;
    }
}
