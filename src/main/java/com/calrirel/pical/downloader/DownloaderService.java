/*
 * Runs downloads on a cached thread pool inside a started service. startDownload and
 * cancelDownload only send intents. onStartCommand builds a downloader per URL, records it in
 * downloads and hands it to the pool, where download broadcasts progress and outcome. The
 * downloads map, locked by synchronizing on it, is shared by the main thread and the pool threads,
 * and the service stops itself once the map is empty.
 */
package com.calrirel.pical.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads a URL to a file in the background and tells of it through LocalBroadcastManager:
 * STARTED, PROGRESS (TOTAL_BYTES, BYTES_READ), then COMPLETE or INTERRUPTED. Every broadcast carries
 * the DownloadItem with the id startDownload returned and the URL it was given. INTERRUPTED carries
 * ERROR_MESSAGE when the download failed, and none when it was cancelled.
 */
public class DownloaderService extends Service {

    public static final String ACTION_STARTED = "com.calrirel.pical.Downloader.action.STARTED";
    public static final String ACTION_PROGRESS = "com.calrirel.pical.Downloader.action.PROGRESS";
    public static final String ACTION_COMPLETE = "com.calrirel.pical.Downloader.action.COMPLETE";
    public static final String ACTION_INTERRUPTED = "com.calrirel.pical.Downloader.action.INTERRUPTED";
    public static final String EXTRA_ITEM = "DOWNLOAD_Item";
    public static final String EXTRA_TOTAL_BYTES = "com.calrirel.pical.Downloader.extra.TOTAL_BYTES";
    public static final String EXTRA_BYTES_READ = "com.calrirel.pical.Downloader.extra.BYTES_READ";
    public static final String EXTRA_ERROR_MESSAGE = "com.calrirel.pical.Downloader.extra.ERROR_MESSAGE";
    private static final String ACTION_CANCEL = "com.calrirel.pical.Downloader.action.CANCEL";
    private static final String EXTRA_ID = "com.calrirel.pical.Downloader.extra.ID";
    private static final String EXTRA_URL = "com.calrirel.pical.Downloader.extra.URL";
    private static final String EXTRA_PATH = "com.calrirel.pical.Downloader.extra.PATH";

    /**
     * Static, so ids keep rising from 1 across service instances within one process.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /** The running downloads by the URL they were started with; guarded by itself. */
    private final HashMap<String, AbstractDownloader> downloads = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The newest start id seen. stopSelf(int) stops the service only when this matches the latest
     * start, so a request that arrives in the meantime keeps it running.
     */
    private int lastStartId;

    /** Starts downloading url to filePath and returns the id its broadcasts carry. */
    public static int startDownload(Context context, String url, String filePath) {
        // The id is chosen before the service runs, so the caller knows it ahead of the STARTED
        // broadcast.
        int id = nextId.getAndIncrement();
        context.startService(new Intent(context, DownloaderService.class)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_URL, url).putExtra(EXTRA_PATH, filePath));
        return id;
    }

    /** Stops the download of url; it ends in INTERRUPTED without an error message. */
    public static void cancelDownload(Context context, String url) {
        context.startService(new Intent(context, DownloaderService.class)
                .setAction(ACTION_CANCEL).putExtra(EXTRA_URL, url));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(EXTRA_URL);
        synchronized (downloads) {
            lastStartId = startId;
            // Cancel looks the download up by URL; when nothing runs under that URL, the service
            // only tries to stop.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                AbstractDownloader downloader = downloads.get(url);
                if (downloader != null)
                    downloader.cancel();
                else
                    stopWhenIdle();
                return START_NOT_STICKY;
            }
        }
        // A missing EXTRA_ID reads as 0.
        final DownloadItem item = new DownloadItem(intent.getIntExtra(EXTRA_ID, 0), url);
        final AbstractDownloader downloader;
        try {
            // A failure here ends the request at once: INTERRUPTED with the error text, and no
            // STARTED before it.
            downloader = DownloaderFactory.create(this, url, new File(intent.getStringExtra(EXTRA_PATH)));
        } catch (IOException e) {
            send(new Intent(ACTION_INTERRUPTED).putExtra(EXTRA_ERROR_MESSAGE, e.toString()), item);
            synchronized (downloads) {
                stopWhenIdle();
            }
            return START_NOT_STICKY;
        }
        synchronized (downloads) {
            // The downloader goes into the map before its task is queued, so a cancel handled
            // afterwards on this thread finds it.
            downloads.put(url, downloader);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(item, downloader);
            }
        });
        // With START_NOT_STICKY, a killed service is not recreated, and unfinished downloads send
        // no further broadcasts.
        return START_NOT_STICKY;
    }

    /**
     * Runs on a pool thread, so every broadcast sent from here comes from that thread.
     */
    private void download(final DownloadItem item, AbstractDownloader downloader) {
        send(new Intent(ACTION_STARTED), item);
        downloader.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(URL url, int current, int total) {
                send(new Intent(ACTION_PROGRESS).putExtra(EXTRA_TOTAL_BYTES, total)
                        .putExtra(EXTRA_BYTES_READ, current), item);
            }
        });
        Intent result;
        try {
            downloader.start();
            result = new Intent(ACTION_COMPLETE);
        } catch (InterruptedException e) {
            result = new Intent(ACTION_INTERRUPTED);
        } catch (IOException e) {
            Logger.log("Downloader", "Download failed: " + e);
            result = new Intent(ACTION_INTERRUPTED).putExtra(EXTRA_ERROR_MESSAGE, e.toString());
        }
        // The map entry is dropped and the stop check made before the final broadcast goes out.
        synchronized (downloads) {
            downloads.remove(item.url);
            stopWhenIdle();
        }
        send(result, item);
    }

    private void stopWhenIdle() {
        // Only called while the downloads lock is held, so the emptiness check and lastStartId are
        // read together.
        if (downloads.isEmpty())
            stopSelf(lastStartId);
    }

    private void send(Intent intent, DownloadItem item) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent.putExtra(EXTRA_ITEM, item));
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but lets running ones carry on.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A started-only service; returning null means clients cannot bind to it.
        return null;
    }
}
