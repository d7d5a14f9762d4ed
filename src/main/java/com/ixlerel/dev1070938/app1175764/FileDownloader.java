package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Handles one download request at a time on the IntentService worker thread. It reports each stage
 * as a local broadcast carrying the request's extras.
 */
public class FileDownloader extends IntentService {

    // Broadcast messages
    public static final String ACTION_DOWNLOADING = "com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADING";
    public static final String ACTION_PROGRESS = "com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.PROGRESS";
    public static final String ACTION_DOWNLOADED = "com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADED";
    public static final String ACTION_ERROR = "com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.ERROR";
    public static final String ACTION_CANCELLED = "com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.CANCELLED";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev1070938.app1175764.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev1070938.app1175764.extra.TO_PATH";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev1070938.app1175764.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev1070938.app1175764.extra.TOTAL_BYTES";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev1070938.app1175764.extra.TIMESTAMP";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE";
    // Actions
    public static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.FileDownloader.action.CANCEL";
    // Extras
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev1070938.app1175764.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev1070938.app1175764.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev1070938.app1175764.extra.OVERWRITE";
    // Local broadcast manager used to publish the download status
    android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * These are volatile because the worker thread writes them in onHandleIntent, while
     * onStartCommand and onDestroy read or set them on the main thread.
     */
    private volatile boolean cancelled;
    private volatile String currentUri;
    private volatile long timestamp;
    /**
     * A new reporter is created for each download, and it carries the cancel flag checked during
     * streaming.
     */
    ProgressReporter progressReporter;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * intent may be null, in which case the broadcast carries only the URI and the message.
     */
    private void broadcastError(String fromUri, String errorMessage, Intent intent)
    {
        // Notify the receivers that the download has failed
        Intent response = new Intent();
        response.setAction(ACTION_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Copy all extras of the request
        if( intent != null ) {
            Bundle extras = intent.getExtras();
            response.putExtras(extras);
        }
        // Placed after copying all extras so these take precedence
        response.putExtra(EXTRA_FROM_URI, fromUri);
        response.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(response);
    }

    private void broadcastCancelled(String fromUri, Intent intent)
    {
        // Notify the receivers that the download has been cancelled
        Intent response = new Intent();
        response.setAction(ACTION_CANCELLED);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Copy all extras of the request
        if( intent != null ) {
            Bundle extras = intent.getExtras();
            response.putExtras(extras);
        }
        // Placed after copying all extras so these take precedence
        response.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(response);
    }

    /**
     * Returns null when a parameter is null or an IOException occurs, after broadcasting ERROR.
     * IllegalArgumentException from filename guessing is thrown before the try, so it propagates
     * out of onHandleIntent.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent intent)
    {
        File result = null;
        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);
            // A directory destination gets a file name derived from the URL, e.g. a directory "dl"
            // and ".../a.pdf" give "dl/a.pdf".
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, filename);
            }
            // An existing file is returned without sending DOWNLOADING, and the caller still
            // broadcasts DOWNLOADED for it.
            if (!overwrite) {
                if (toFile.exists()) {
                    // Save some traffic :)
                    return toFile;
                }
            }
            // Hold a Wi-Fi lock while the download runs
            WifiManager wifimgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifimgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally undoes any acquire.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // If acquiring fails, the download proceeds without the lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException uoe) {
                        uoe.printStackTrace();
                    }
                }
                // Reassigned so DOWNLOADING reports the resolved file, not the directory
                // originally passed.
                toPath = toFile.getAbsolutePath();
                // Notify the receivers that the downloading begins
                Intent response = new Intent();
                response.setAction(ACTION_DOWNLOADING);
                response.addCategory(Intent.CATEGORY_DEFAULT);
                // Copy all extras of the request
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    response.putExtras(extras);
                }
                // Placed after copying all extras so these take precedence
                response.putExtra(EXTRA_FROM_URI, fromUri);
                response.putExtra(EXTRA_TO_PATH, toPath);
                broadcastManager.sendBroadcast(response);
                // Stream the file to the destination, reporting the progress
                progressReporter = new ProgressReporter(
                        fromUri,
                        new Intent(intent)
                );
                UrlDownloader.download(fromUri, toFile, acceptHeader, unacceptableMimeTypes, progressReporter);
                result = toFile;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                broadcastError(fromUri, ioe.getMessage(), intent);
            } finally {
                // Being in finally, the lock is released on success, IOException or any runtime
                // exception.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get a reference to the broadcast manager
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stops a running download at its next progress callback.
        cancelled = true;
        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel requests were already handled in onStartCommand
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // Extract the required parameters
        // from the request intent
        currentUri = intent.getStringExtra(EXTRA_FROM_URI);
        // A timestamp of 0 means none, and it disables the age check for cancel requests.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        // A missing URI or path is reported as ERROR and nothing is downloaded.
        if (currentUri == null || toPath == null) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        File file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Cancellation wins over a returned file. A cancel accepted in onStartCommand has already
        // broadcast CANCELLED once, and this sends another.
        if (cancelled) {
            broadcastCancelled(currentUri, intent);
            return;
        }
        if (file != null) {
            String fromUri = currentUri;
            String filepath = file.getAbsolutePath();
            // Notify the receivers that a file has been downloaded
            Intent response = new Intent();
            response.setAction(ACTION_DOWNLOADED);
            response.addCategory(Intent.CATEGORY_DEFAULT);
            // Copy all extras of the request
            if (intent != null) {
                Bundle extras = intent.getExtras();
                response.putExtras(extras);
            }
            // Placed after copying all extras so these take precedence
            response.putExtra(EXTRA_FROM_URI, fromUri);
            response.putExtra(EXTRA_TO_PATH, filepath);
            broadcastManager.sendBroadcast(response);
        }
    }

    /**
     * Every time you call startService(Intent) with an Intent instance,
     * this service uses that Intent to call onHandleIntent(Intent)
     * which tasks are queued internally, one at a time.
     * A cancel intent without a URI cancels right away; one with a URI
     * cancels only the currently downloading URI and is ignored when it
     * is older than the current download, otherwise ignored.
     *
     * @param intent Intent
     * @param flags int
     * @param startId int
     * @return int
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a cancel takes effect while a download is in progress
        // instead of waiting in the queue.
        if (intent != null) {
            String action = intent.getAction();
            // We'll check out if CANCEL is just for us
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                long cancelTime = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
                boolean validTime = true;
                // Example: with a download stamped 1000, a cancel stamped 999 is ignored, and one
                // stamped 1000 or later is accepted.
                if (cancelTime != 0L && timestamp != 0L) {
                    validTime = cancelTime >= timestamp;
                }
                // A null URI cancels whatever is running. An empty URI never matches.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri) && validTime)) {
                    // Yes it is, time to cancel the show!
                    cancelled = true;
                    if (progressReporter != null) {
                        progressReporter.cancelled = true;
                    }
                    broadcastCancelled(currentUri, intent);
                    stopSelf();
                }
            }
        }
        // Every intent, CANCEL included, is still passed on and queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ProgressReporter to broadcast the progress of this download
     */
    final class ProgressReporter implements UrlDownloader.ProgressCallback {

        private Intent intent;
        private String fromUri;
        private long totalBytes;
        volatile boolean cancelled;

        ProgressReporter(String fromUri, Intent intent)
        {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getProgressStepBytes() {
            // The step is 5% of the total but at least 2 MiB. For 100 MiB that gives 5,242,880
            // bytes, and for 10 MiB or an unknown length of 0 it gives 2,097,152. Very large
            // totals clamp at Integer.MAX_VALUE in the cast.
            return Math.max((int)(totalBytes * 0.05), 2 * 1024 * 1024);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no further PROGRESS is broadcast, and the flag is returned to the
            // downloader.
            if( !cancelled ) {
                String fromUri = this.fromUri;
                long totalBytes = this.totalBytes;
                Intent intent = this.intent;
                // Notify the receivers that the progress has changed
                Intent response = new Intent();
                response.setAction(ACTION_PROGRESS);
                response.addCategory(Intent.CATEGORY_DEFAULT);
                // Copy all extras of the request
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    response.putExtras(extras);
                }
                // Placed after copying all extras so these take precedence
                response.putExtra(EXTRA_FROM_URI, fromUri);
                response.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
                // This is still 0 if onContentLength was never called.
                response.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                broadcastManager.sendBroadcast(response);
            }
            return cancelled;
        }

        @Override
        public final void onContentLength(long totalBytes) {
            this.totalBytes = totalBytes;
        }

    }

}
