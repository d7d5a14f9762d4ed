/*
 * Keeps one audio cache map as the service's current cache and coordinates separate worker
 * services around it. FileDownloader fetches files, AudioCacheLoader and AudioCacheSaver read and
 * write whole maps by filename, and AudioCacheUpdater records downloads that finished for a map
 * other than the current one. Requests arrive as start-command actions or as public methods
 * reached through the binder, and results come back as local broadcasts to four inner receivers,
 * which update the map and re-broadcast AudioCache events. Maps are handed over through a static
 * filename-keyed registry, because the loader and saver intents carry only a filename. A count of
 * active downloads keeps the service in the foreground, and when it drops to zero the map is saved
 * if its last change is newer than its last save.
 */
package com.ixlerel.dev1070938.app1175764;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An organized cache manager that is a thin wrapper for {@link AudioCacheMap}.
 * <p>
 * The map is stored in a service, where its state is persisted by delegating the work to other services,
 * while broadcast intents are used to respond to those tasks once they are done.
 * </p>
 */
public class AudioCacheService extends Service implements CacheHelper {

    /**
     * Resource id reused as the notification id. Both startForeground and the PROGRESS handler
     * post under it, so progress updates replace the foreground notification instead of adding a
     * second one.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = R.id.audio_download_notification;

    /**
     * Static registry of cache maps keyed by their private filename, shared by every service
     * instance. It is created lazily on first registration, and as a ConcurrentHashMap it needs no
     * extra locking for concurrent reads and writes.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Filename under which the map in cacheMap is saved; empty means no file has been chosen yet,
     * which setCurrentFile treats as the cue to merge the in-memory map into the first chosen
     * file.
     */
    private String currentFilename = "";
    private String pendingFilename = "";
    /**
     * URLs whose downloads still count toward activeCount. The set is reset to null once the last
     * URL is removed, so every reader must tolerate null.
     */
    private Set<String> pendingUrls;
    /**
     * Wall-clock millis of the last status change or load, and of the last confirmed save. Both
     * start at 0, so a fresh service reports no unsaved changes.
     */
    private long lastChangeTime, lastSaveTime;

    /**
     * In-process broadcast manager used both to receive worker results and to send AudioCache
     * events. It is set in onCreate, so nothing may broadcast before then.
     */
    LocalBroadcastManager broadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Filename whose save is in progress, or empty. startSaver refuses a second save of the same
     * name, and saver results for any other name are ignored.
     */
    private String savingFilename;
    /**
     * Filename whose plain load is in progress, or empty; loadFile refuses to start the same load
     * twice while it is set.
     */
    private String loadingFilename;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private StatusListener externalListener;

    /**
     * Open foreground-holding operations. It is raised once per enqueueDownload for a URL that is
     * not already pending, and lowered by decrementActive on each completion, cancel, error or
     * early exit.
     */
    private int activeCount;

    /**
     * Returns the default capacity of a cache map.
     *
     * @return default maximum cache size
     */
    static int getDefaultCacheSize() {
        // 1 << 10 is 1024, the same capacity that the constructors in this class pass as a
        // literal.
        return 1 << 10;
    }

    /**
     * Receives events broadcasted by {@link AudioCacheUpdater} for downloads that belong to another cache map.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles results from AudioCacheUpdater, which queueUpdate starts when a download
            // finished for a map other than the current one. The KEY extra carries the download
            // URL.
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.PATH");

                    // The downloader receiver fires autoplay only when the URL applies to the
                    // current map, so for downloads meant for other maps it is fired here once the
                    // update has been saved. A canceled PendingIntent is skipped silently.
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }

                    // The URL is still pending only if the downloader receiver did not release it
                    // against the current map. Only then is the count lowered here, so a URL
                    // already released there is not released twice.
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        decrementActive();
                    }
                    else {
                        broadcastDownloaded(key, path);
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                // Cancel and error matter only for a still-pending key: they release it without a
                // DOWNLOADED broadcast.
                String key = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    decrementActive();
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    decrementActive();
                }
            }
        }
    }

    /**
     * Each call must be balanced by one decrementActive. Repeated startForeground calls with the
     * same id only refresh the single notification.
     */
    private void showForeground(Notification notification) {
        activeCount++;
        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Asks AudioCacheUpdater to mark key as downloaded at path in the map saved as filename. All
     * the original extras, such as AUTOPLAY and AUTOPLAY_INTENT, are copied first and the three
     * fields are set afterwards, so they override any copies of the same keys. A null or empty
     * argument makes the call a no-op.
     */
    private void queueUpdate(String filename, String key, String path, Intent intent) {
        if (filename != null && !filename.isEmpty()
                && key != null && !key.isEmpty()
                && path != null && !path.isEmpty()
        ) {
            Intent updater = new Intent("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.action.SET_DOWNLOADED",
                    null, getApplicationContext(), AudioCacheUpdater.class);
            if (intent != null) {
                updater.putExtras(intent.getExtras());
            }

            updater.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUDIO_CACHE_FILENAME", filename);
            updater.putExtra("com.ixlerel.dev1070938.app1175764.extra.KEY", key);
            updater.putExtra("com.ixlerel.dev1070938.app1175764.extra.PATH", path);

            // Started through startForegroundService, so the updater can be launched while the app
            // is in the background on Android 8.0 and later.
            ContextCompat.startForegroundService(this, updater);
        }
    }

    /**
     * Registers a cache map for a specific file.
     *
     * @param filename   A unique local private filename where the data will be saved.
     * @param cacheMap   Map with cache data about the local file.
     */
    public static void registerCacheMap(String filename, AudioCacheMap cacheMap) {
        // A null map removes the entry instead of storing it, since ConcurrentHashMap rejects null
        // values. A null or empty filename is ignored.
        if (filename != null && filename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }

            if (cacheMaps != null) {
                if (cacheMap != null) {
                    cacheMaps.put(filename, cacheMap);
                }
                else {
                    cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Retrieves a cache map for a specific file.
     *
     * @param filename   A unique local private filename where the data is saved.
     * @return Map with cache data about the local file.
     */
    public static AudioCacheMap getCacheMap(String filename) {
        // Returns null for an empty name, for an unknown name, and before anything has ever been
        // registered.
        if (filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }

        return null;
    }

    /**
     * Stores notfound_<filename> = true in the private AudioCacheService preferences.
     * loadIfMissing reads the same key and skips the loader for such files. apply() writes to disk
     * asynchronously.
     */
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences settings = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Receives events broadcasted by {@link AudioCacheSaver} for individual local files to be saved.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to results for savingFilename, so stale broadcasts from an earlier save
            // are dropped. Every outcome clears savingFilename, which lets the next save of that
            // name start, and then starts any load held in pendingFilename.
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Recording the save time makes hasUnsavedChanges false until the next status
                    // change. Cancelled or failed saves leave it unchanged, so the map still
                    // counts as changed.
                    lastSaveTime = System.currentTimeMillis();

                    Intent saveCacheEvent = new Intent();
                    saveCacheEvent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.SAVED");
                    saveCacheEvent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveCacheEvent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(saveCacheEvent);

                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * The saver intent carries only the filename, so the map is first published under that name in
     * the static registry. savingFilename is set before the service starts, which refuses a repeat
     * save of the same file until a result clears it. A save for a different filename is not
     * blocked and simply replaces savingFilename.
     */
    private void startSaver(String filename, AudioCacheMap cacheMap) {
        if (filename != null && filename.length() > 0 && cacheMap != null && !filename.equals(savingFilename)) {
            Intent saver = new Intent(this, AudioCacheSaver.class);

            registerCacheMap(filename, cacheMap);
            saver.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
            savingFilename = filename;
            ContextCompat.startForegroundService(this, saver);
        }
    }

    /**
     * Receives events broadcasted by {@link AudioCacheLoader} for individual local files to be loaded.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LOADED has two meanings. With MERGE_AND_DELETE it answers loadIfMissing and folds
            // that file into the current map; without it, it completes a load of the current file.
            // A plain LOADED for any other filename is ignored.
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE", false)) {
                        if (mergeAndDelete(filename)) {
                            // Merging changed the in-memory map, so lastChangeTime is bumped and
                            // the next save includes the merged items.
                            lastChangeTime = System.currentTimeMillis();

                            broadcastLoaded(filename);
                        }
                    }
                    else if (filename.equals(currentFilename)) {
                        // switchTo takes the map now registered under this name and, unless it is
                        // the same object, passes it the previous in-memory map through mergeFrom.
                        switchTo(filename, true);

                        if (filename.equals(pendingFilename)) {
                            pendingFilename = "";
                        }

                        lastChangeTime = System.currentTimeMillis();

                        broadcastLoaded(filename);

                        // Cleared only after switchTo. While it still names this file, the
                        // loadFile call inside switchTo does nothing for it.
                        loadingFilename = "";
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);

                    loadingFilename = "";
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                // For merge loads, a missing file is flagged so that loadIfMissing will not ask
                // for it again. Plain loads report an error only when they match loadingFilename.
                if (intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE", false)) {
                    // remember that there is nothing to merge from this file
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();

                    loadingFilename = "";
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                // Errors on merge loads are dropped without flagging the file, so a later
                // loadIfMissing will try it again.
                if (!intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();

                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * loadingFilename is cleared only by the loader receiver, on a plain LOADED of the current
     * file or on CANCELLED, FILE_NOT_FOUND or ERROR. Unlike the saver, the loader is started with
     * plain startService.
     */
    final void loadFile(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent loader = new Intent(this, AudioCacheLoader.class);
            loader.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);

            loadingFilename = filename;
            startService(loader);

            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }

    /**
     * Makes the map registered under filename current. When none is registered, it creates an
     * empty one of capacity 1024, registers it and starts a load into it. Either way the service's
     * delete and status listeners are attached, so broadcasts follow whichever map is current.
     */
    private void switchTo(String filename, boolean mergeFromPrevious) {
        AudioCacheMap cacheMap = getCacheMap(filename);
        if (cacheMap == null) {
            cacheMap = new AudioCacheMap(1024, deleteListener);
            cacheMap.statusListener = statusListener;
            registerCacheMap(filename, cacheMap);

            loadFile(filename);
        }
        else {
            cacheMap.deleteListener = deleteListener;
            cacheMap.statusListener = statusListener;
            // Example: setCurrentFile from no file to a.db merges the old map into a.db's map,
            // while switching from a.db to b.db passes false and merges nothing.
            if (mergeFromPrevious && this.cacheMap != null && cacheMap != this.cacheMap) {
                cacheMap.mergeFrom(this.cacheMap);
            }
        }

        // Both fields change together, keeping currentFilename the name the current map is saved
        // under.
        this.cacheMap = cacheMap;
        currentFilename = filename;
    }

    /**
     * Folds the map loaded from filename into this session. The current map's items are merged
     * into the loaded map, which then replaces cacheMap and is registered under currentFilename,
     * not under its own name. The source file is then deleted in the background, flagged not-found
     * and dropped from the registry. Returns false and does nothing when the name is empty, equals
     * currentFilename, or has no registered map.
     */
    private boolean mergeAndDelete(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
            AudioCacheMap mergedCache = getCacheMap(filename);
            if (mergedCache != null) {
                if (mergedCache != null) {
                    mergedCache.deleteListener = deleteListener;
                    mergedCache.statusListener = statusListener;
                    if (mergedCache != cacheMap && cacheMap != null) {
                        mergedCache.mergeFrom(cacheMap);
                    }

                    cacheMap = mergedCache;
                    registerCacheMap(currentFilename, cacheMap);
                }

                File toDelete = getFileStreamPath(filename);
                final String tempFilePath = toDelete.getAbsolutePath();

                if (toDelete.exists()) {
                    // The delete result is not inspected; the not-found flag below is set whatever
                    // the outcome.
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                        @Override
                        public void onResult(boolean deleted) {
                        }
                    });
                    task.execute(new String[]{tempFilePath});
                }

                markNotFound(AudioCacheService.this, filename);
                if (filename != null && filename.length() > 0) {
                    if (cacheMaps != null) {
                        cacheMaps.remove(filename);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Saves only when a status change or a load happened after the last confirmed save. The target
     * is always the current file.
     */
    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            System.currentTimeMillis();
            startSaver(currentFilename, cacheMap);
        }
    }

    /**
     * Sent instead of a DOWNLOADED event when the URL already has a file at path.
     */
    private void broadcastAlreadyInCache(String fromUrl, String path) {
        Intent returnBroadcast = new Intent();
        returnBroadcast.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.ALREADY_IN_CACHE");
        returnBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        returnBroadcast.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", fromUrl);
        returnBroadcast.putExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(returnBroadcast);
    }

    /**
     * Download a file asynchronously.
     *
     * @see #cancelDownload(String)
     */
    public final boolean download(String url) {
        // Plain download: no overwrite, no autoplay and no autoplay intent.
        return enqueueDownload(url, false, false, null);
    }

    /**
     * Returns true when the URL is already pending, already has a file on disk, or was handed to
     * FileDownloader. Returns false when there is no map, the URL is empty, or NetworkPolicy
     * refuses. The foreground notification is raised before these checks, so every path that does
     * not leave the URL pending calls decrementActive to balance it.
     */
    public final boolean enqueueDownload(String url, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A second request for a pending URL neither shows a notification nor raises activeCount.
        if (isPending(url)) {
            return true;
        }
        else {
            NotificationCompat.Builder builder = getNotificationBuilder();
            // The builder is shared with progress updates, so the file name left from the previous
            // download is cleared here.
            builder.setContentText("");
            Notification notification = builder.build();
            showForeground(notification);
        }

        if (cacheMap != null) {
            if (url != null && url.length() > 0) {
                // A cached entry counts only if its file still exists; otherwise the download
                // proceeds and replaces it. overwrite skips this check entirely.
                if (!overwrite && cacheMap.isCached(url)) {
                    String tempPath = cacheMap.getFilePath(url);
                    File file = new File(tempPath);
                    if (file.exists()) {
                        cacheMap.setItemStatus(url, CacheItem.CacheState.READY);

                        // File is already in cache, nothing else to do
                        broadcastAlreadyInCache(url, tempPath);
                        decrementActive();
                        return true;
                    }
                }

                if (NetworkPolicy.isAllowed()) {
                    // QUEUED is set before the service starts, which lets cancelDownload reach the
                    // request even before the downloader reports DOWNLOADING.
                    cacheMap.setItemStatus(url, CacheItem.CacheState.QUEUED);

                    File directory = new File(cacheMap.getCacheDirectory());
                    directory.mkdirs();

                    // A fresh path is generated and stored, and the stored value is what the
                    // downloader receives as TO_PATH.
                    String tempPath = cacheMap.generateFilePath(url);
                    cacheMap.setFilePath(url, tempPath);

                    Intent downloader = new Intent(this, FileDownloader.class);
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", url);
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH", cacheMap.getFilePath(url));
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.ACCEPT_HEADER", "audio/*");
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", autoplay);
                    // Ties the result to the map that is current at enqueue time. If the current
                    // file changes before the download finishes, the receiver routes the result
                    // through queueUpdate.
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUDIO_CACHE_FILENAME", currentFilename);
                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.TIMESTAMP", System.currentTimeMillis());

                    if (autoplayIntent != null) {
                        downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", autoplayIntent);
                    }

                    downloader.putExtra("com.ixlerel.dev1070938.app1175764.extra.OVERWRITE", overwrite);

                    ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                    unacceptableMimeTypes.add("text/html");
                    downloader.putStringArrayListExtra("com.ixlerel.dev1070938.app1175764.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

                    startService(downloader);

                    // Recorded after startService. The DOWNLOADING broadcast adds the URL again,
                    // which does not change a set.
                    addPending(url);
                    return true;
                }
            }
        }

        decrementActive();
        return false;
    }

    /**
     * Built once and then changed in place by enqueueDownload and the progress handler. Channel id
     * audio_cache matches the channel created in onCreate on Android 8.0 and later.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            String channelId = "audio_cache";
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Removing an absent URL does nothing. Emptying the set resets it to null, and addPending
     * creates a new one on demand.
     */
    private void removePending(String url) {
        if (pendingUrls != null) {
            pendingUrls.remove(url);
            if (pendingUrls.isEmpty()) {
                pendingUrls = null;
            }
        }
    }

    /**
     * Clamps at zero, so extra releases cannot drive the count negative. On reaching zero, any
     * unsaved changes are handed to the saver and the foreground notification is removed.
     */
    private void decrementActive() {
        activeCount--;
        if (activeCount <= 0) {
            activeCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Returns the last segment of a path, after the last slash or backslash.
     */
    private static String getFileName(String path) {
        // Falls back to backslash only when there is no forward slash. For example,
        // /data/audio/a.mp3 gives a.mp3, C:\dir\b.mp3 gives b.mp3, and a name with no separator is
        // returned unchanged.
        if (path == null) {
            return "";
        }

        int lastIndexOf = path.lastIndexOf('/');
        if (lastIndexOf < 0) {
            lastIndexOf = path.lastIndexOf('\\');
        }

        if (lastIndexOf >= 0) {
            path = path.substring(lastIndexOf + 1);
        }

        return path;
    }

    /**
     * Tests membership and tolerates null, since pendingUrls is null whenever nothing is pending.
     */
    final boolean isPending(String url) {
        return pendingUrls != null && url != null && pendingUrls.contains(url);
    }

    /**
     * Receives events broadcasted by {@link FileDownloader} and updates the internal cache.
     *
     * @see #download(String)
     * @see #cancelDownload(String)
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every FileDownloader result carries the map filename it was started for. A result is
            // applied to the current map when that filename matches, or when the current map
            // reports the URL as available, which also covers downloads started for another file
            // whose URL the current map knows.
            String action = intent.getAction();

            String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.AUDIO_CACHE_FILENAME");
            // A missing filename never matches, so such results depend on isAvailable alone.
            boolean currentFilenameMatches = filename != null && filename.equals(currentFilename);

            if ("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (currentFilenameMatches || cacheMap.isAvailable(fromUrl)) {
                        final String toPath = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH");

                        cacheMap.setItemStatus(fromUrl, CacheItem.CacheState.DOWNLOADING);

                        // The URL is marked pending here as well as in enqueueDownload.
                        addPending(fromUrl);

                        Intent downloadingEvent = new Intent();
                        downloadingEvent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.DOWNLOADING");
                        downloadingEvent.addCategory(Intent.CATEGORY_DEFAULT);
                        downloadingEvent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", fromUrl);
                        downloadingEvent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH", toPath);
                        broadcastManager.sendBroadcast(downloadingEvent);
                    }
                }
            }

            if ("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (currentFilenameMatches || cacheMap.isAvailable(fromUrl)) {
                        final String toPath = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH");

                        // The downloaded flag and the status are set before the DOWNLOADED
                        // broadcast, so listeners that query the service see the final state.
                        cacheMap.setItemDownloaded(fromUrl, true);
                        cacheMap.setItemStatus(fromUrl, CacheItem.CacheState.DOWNLOADED);

                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }

                        // Read before removePending, because removing the URL makes isPending
                        // false. A matching filename counts as pending even if the URL was never
                        // in the set.
                        boolean wasPending = currentFilenameMatches || isPending(fromUrl);

                        removePending(fromUrl);

                        broadcastDownloaded(fromUrl, toPath);

                        // Lowering the count only for pending downloads keeps each enqueueDownload
                        // matched with one release.
                        if (wasPending) {
                            decrementActive();
                        }
                    }

                    // A result for another map is also recorded in that map's saved file through
                    // AudioCacheUpdater, even when it was applied to the current map above.
                    if (!currentFilenameMatches) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH");
                        queueUpdate(filename, fromUrl, toPath, intent);
                    }
                }
            }

            if ("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (currentFilenameMatches || cacheMap.isAvailable(fromUrl)) {
                        // Byte counts default to 0 when missing and are cast to int for
                        // setProgress.
                        long progress = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.extra.TOTAL_BYTES", 0);
                        String file = null;

                        String toPath = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH");
                        if (toPath != null) {
                            // Only the last path segment is shown as the notification text; a
                            // missing TO_PATH leaves it empty.
                            file = getFileName(toPath);
                        }

                        if (file == null) {
                            file = "";
                        }

                        NotificationCompat.Builder builder = getNotificationBuilder();
                        builder.setContentText(file);
                        builder.setProgress((int) total, (int) progress, false);
                        Notification notification = builder.build();
                        // Posting under the foreground id updates the existing foreground
                        // notification in place.
                        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
                    }
                }
            }

            if ("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (currentFilenameMatches || cacheMap.isAvailable(fromUrl)) {
                        // Cancel and error mark the item and release it as DOWNLOADED does, but
                        // without a DOWNLOADED broadcast.
                        cacheMap.setItemStatus(fromUrl, CacheItem.CacheState.CANCELLED);
                        if (currentFilenameMatches || isPending(fromUrl)) {
                            removePending(fromUrl);
                            decrementActive();
                        }
                    }
                }
            }

            if ("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                if (fromUrl != null && fromUrl.length() > 0) {
                    if (currentFilenameMatches || cacheMap.isAvailable(fromUrl)) {
                        cacheMap.setItemStatus(fromUrl, CacheItem.CacheState.ERROR);

                        // A non-empty ERROR_MESSAGE is forwarded in the FILE extra of the ERROR
                        // event; otherwise a generic error with an empty FILE is sent.
                        String error = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                        if (error != null && error.length() > 0) {
                            Intent errorEvent = new Intent();
                            errorEvent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.ERROR");
                            errorEvent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorEvent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILE", error);
                            broadcastManager.sendBroadcast(errorEvent);
                        }
                        else {
                            broadcastError();
                        }

                        if (currentFilenameMatches || isPending(fromUrl)) {
                            removePending(fromUrl);
                            decrementActive();
                        }
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that wraps this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        // Creates the notification channel, makes sure a usable current map carries this service's
        // status listener, and registers each of the four receivers only if it is not registered
        // yet.
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API 26). This one is low importance
        // and hidden on the lock screen, with no badge, light or vibration.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer has already created a map. It is replaced only if it has been
        // cleared or is the shared EMPTY instance.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(1024, deleteListener);
        }

        // The status listener field is declared below cacheMap, so it was still null when the
        // initializer built the map, and it has to be attached here.
        cacheMap.statusListener = statusListener;

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // A new receiver means no save result can be pending for this instance, so the
                // guard starts empty.
                savingFilename = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                // A new receiver means no load result can be pending for this instance, so the
                // guard starts empty.
                loadingFilename = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start intent must carry a non-null action. START only ensures the service exists,
        // and every other action is dispatched to the matching method.
        String action = intent.getAction();
        if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.START")) {
        }
        else {
            if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                // An empty FILENAME falls back to the current file; if that is empty too,
                // startSaver ignores the request.
                if ((filename == null || filename.length() == 0)) {
                    if (currentFilename != null && currentFilename.length() > 0) {
                        filename = currentFilename;
                    }
                }

                // With ONLY_IF_CHANGED the save is skipped unless a change is newer than the last
                // save. The current map is written under filename even when that names a different
                // file.
                boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.ONLY_IF_CHANGED", false);
                if (!onlyIfChanged || hasUnsavedChanges()) {
                    saveMap(filename);
                }
            }
            else if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
                if ((filename == null || filename.length() == 0)) {
                    if (currentFilename != null && currentFilename.length() > 0) {
                        filename = currentFilename;
                    }
                }

                // Falls back the same way; loadFile ignores empty names and names already loading.
                loadFile(filename);
            }
            else if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.SET_ITEM")) {
            }
            else if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD")) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT");
                enqueueDownload(fromUrl, overwrite, autoplay, autoplayIntent);
            }
            else if (action.equals("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE")) {
                String fromUrl = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI");
                deleteCachedFile(fromUrl);
            }
        }

        // START_NOT_STICKY means the system does not restart a killed service with a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered before saveIfChanged, so the result of a save started during
        // teardown is not received by this instance.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveIfChanged();

        // Listeners are detached so that a map still referenced from the static registry no longer
        // calls into this destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }

        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    private boolean hasUnsavedChanges() {
        // Example: a change at 5000 ms after a save at 4000 ms gives true, and a SAVED result at
        // 6000 ms makes it false until the next change.
        return lastChangeTime > lastSaveTime;
    }

    private void saveMap(String filename) {
        // Always writes the current map, whatever filename is given.
        startSaver(filename, cacheMap);
    }

    private void addPending(String url) {
        // ArraySet suits small sets; adding a URL that is already present has no effect.
        if (pendingUrls == null) {
            pendingUrls = new ArraySet<>();
        }

        pendingUrls.add(url);
    }

    /**
     * Declared above the cacheMap field, so field initialization order makes it non-null when that
     * initializer passes it to the constructor. It turns a map's file-deletion result into a
     * DELETED event, or into an ERROR event naming the path.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener() {
        @Override
        public void onFileDeleted(final String fromUrl, final String tempFilePath, boolean deleted) {
            if (deleted) {
                broadcastDeleted(fromUrl, tempFilePath);
            }
            else {
                broadcastErrorMessage(fromUrl, getString(R.string.unable_to_delete_file, tempFilePath));
            }
        }
    };

    /**
     * Initial map of capacity 1024 with no status listener yet; onCreate attaches it. switchTo,
     * mergeAndDelete and onDestroy replace or clear this field.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(1024, deleteListener);

    /**
     * Marks the cache as changed and broadcasts the new status of a cache item.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String toUrl, CacheItem.CacheState status) {
            // Each status change counts as unsaved work, so lastChangeTime is bumped before the
            // STATUS_CHANGE event, whose STATUS extra is the enum constant's name.
            lastChangeTime = System.currentTimeMillis();

            Intent statChange = new Intent();
            statChange.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.STATUS_CHANGE");
            statChange.addCategory(Intent.CATEGORY_DEFAULT);
            statChange.putExtra("com.ixlerel.dev1070938.app1175764.extra.STATUS", status.name());
            statChange.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILE", toUrl);
            broadcastManager.sendBroadcast(statChange);

            if (externalListener != null) {
                externalListener.onStatusChanged(toUrl, status);
            }
        }
    };

    /**
     * Updates the size and status of a cache item.
     *
     * @param url           file url or identifier
     * @param size          file size, in bytes
     * @param status        current status of the cache item
     */
    public final void updateItem(String url, int size, CacheItem.CacheState status) {
        // Like the other item methods below, this acts only on the current map and quietly does
        // nothing, or returns a neutral value, when there is none.
        if (cacheMap != null) {
            cacheMap.updateItem(url, size, status);
        }
    }

    /**
     * Like updateItem, but changes only the size.
     */
    public final void setItemSize(String url, int sizeBytes) {
        if (cacheMap != null) {
            cacheMap.setItemSize(url, sizeBytes);
        }
    }

    /**
     * Updates whether the file url has been downloaded.
     *
     * @param url           file url or identifier
     * @param downloaded    true if the file has been downloaded, otherwise false
     * @see #getItem(String)
     */
    public final void setItemDownloaded(String url, boolean downloaded) {
        if (cacheMap != null) {
            cacheMap.setItemDownloaded(url, downloaded);
        }
    }

    /**
     * Updates the status of an item.
     *
     * @param url file url or identifier
     * @param status new status of the cache item
     */
    public final void setItemStatus(String url, CacheItem.CacheState status) {
        if (cacheMap != null) {
            cacheMap.setItemStatus(url, status);
        }
    }

    /**
     * Returns the cache item of a url.
     *
     * @param url file url or identifier
     * @return the cache item, or an empty item if there is no cache map.
     */
    public final CacheItem getItem(String url) {
        if (cacheMap != null) {
            return cacheMap.getItem(url);
        }
        return CacheItem.createEmpty();
    }

    /**
     * Returns whether the provided url can be used.
     *
     * @param url   file url, or unique identifier
     * @return true if the provided url should be used, otherwise false
     */
    public final boolean isAvailable(String url) {
        if (cacheMap != null) {
            return cacheMap.isAvailable(url);
        }

        return false;
    }

    /**
     * Checks whether a url is present in the cache.
     *
     * @param url   file url, or unique identifier
     * @return true if the provided url currently exists in the cache
     */
    public final boolean isCached(String url) {
        if (cacheMap != null) {
            return cacheMap.isCached(url);
        }

        return false;
    }

    /**
     * Retrieves a local path corresponding to a url that was cached.
     *
     * @param url   file uri, or string identifier
     * @return local path of the cached file, or an empty string if there is no cache map
     */
    public final String getFilePath(String url) {
        if (cacheMap != null) {
            return cacheMap.getFilePath(url);
        }

        return "";
    }

    /**
     * Returns a local temp filepath that is used, or has been used, to create the final file.
     *
     * @param url   file uri, or string identifier
     * @return local temp path, or an empty string if there is no cache map
     */
    public final String getTempPath(String url) {
        if (cacheMap != null) {
            return cacheMap.getTempPath(url);
        }

        return "";
    }

    /**
     * Returns the directory where cached files will be stored.
     *
     * @return cache directory path
     */
    public final String getCacheDirectory() {
        if (cacheMap != null) {
            return cacheMap.getCacheDirectory();
        }

        return "";
    }

    /**
     * Each broadcast helper sends one AudioCache event with CATEGORY_DEFAULT through the local
     * manager. DOWNLOADED and DELETED carry the URL as FROM_URI and the local path as TO_PATH.
     */
    final void broadcastDownloaded(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String path) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", url);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error: FILE is empty and there is no ERROR_MESSAGE, unlike broadcastErrorMessage.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String url, String error) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILE", url);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * CANCELLED and LOADED name the cache file, not a URL.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Cancel a download that is queued or in progress.
     *
     * @param url   file uri, or string identifier.
     */
    public final void cancelDownload(String url) {
        // Only QUEUED or DOWNLOADING items are cancelled; other states do nothing. The pending
        // entry and the active count are not touched here but released when FileDownloader answers
        // with CANCELLED.
        if (cacheMap != null && url != null && url.length() > 0) {
            CacheItem.CacheState status = cacheMap.getStatus(url);
            if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
                Intent cancel = new Intent("com.ixlerel.dev1070938.app1175764.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", url);
                cancel.putExtra("com.ixlerel.dev1070938.app1175764.extra.TIMESTAMP", System.currentTimeMillis());
                cancel.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUDIO_CACHE_FILENAME", currentFilename);

                startService(cancel);
            }
        }
    }

    /**
     * Delete a file from the cache.
     *
     * @param url   file uri, or string identifier.
     * @return true if the item is cached and its file is deleted or scheduled for deletion, otherwise false
     */
    public final boolean deleteCachedFile(final String url) {
        // Returns true as soon as the URL is cached and NetworkPolicy allows it, even if the
        // stored path is empty. The outcome of the background delete is reported only through a
        // DELETED or ERROR event.
        if (cacheMap != null) {
            if (url != null && url.length() > 0) {
                if (NetworkPolicy.isAllowed()) {
                    if (cacheMap.isCached(url)) {
                        final String tempFilePath = cacheMap.getFilePath(url);

                        if (tempFilePath != null && tempFilePath.length() > 0) {
                            File tempFile = new File(tempFilePath);
                            if (tempFile.exists()) {
                                // The callback updates the map only on success and leaves it as it
                                // was when the delete fails.
                                FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
                                    @Override
                                    public void onResult(boolean deleted) {
                                        if (deleted) {
                                            cacheMap.setItemDownloaded(url, false);
                                            cacheMap.setItemStatus(url, CacheItem.CacheState.READY);
                                            broadcastDeleted(url, tempFilePath);
                                        }
                                        else {
                                            broadcastErrorMessage(url, getString(R.string.unable_to_delete_file, tempFilePath));
                                        }
                                    }
                                });

                                task.execute(new String[]{tempFilePath});
                            }
                            else {
                                // A file already gone from disk is treated as deleted at once,
                                // without a DELETED broadcast.
                                cacheMap.setItemDownloaded(url, false);
                                cacheMap.setItemStatus(url, CacheItem.CacheState.READY);
                            }
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    public final void loadIfMissing(String filename) {
        // filename must be non-null, and an empty name does nothing. This starts a merge load of
        // another cache file unless it is the current file or was flagged by markNotFound, and the
        // loader receiver's MERGE_AND_DELETE branches handle the answers.
        if (filename.length() > 0) {
            boolean markedNotFound = false;
            if (filename.length() > 0) {
                SharedPreferences settings = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (settings != null) {
                    markedNotFound = settings.getBoolean("notfound_" + filename, false);
                }
            }

            if (!markedNotFound && !filename.equals(currentFilename)) {
                Intent loader = new Intent(this, AudioCacheLoader.class);
                loader.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
                loader.putExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE", true);

                startService(loader);
            }
        }
    }

    /**
     * Switches to the cache map that is saved under the given filename.
     *
     * @param filename  unique filename of the database file to load
     */
    public final void setCurrentFile(String filename) {
        // filename must be non-null; empty or unchanged names do nothing. With no current file
        // yet, the in-memory map is merged into the target. Otherwise the outgoing map is
        // re-registered and saved under its own name, and the target becomes current without
        // merging, so the two files keep separate contents.
        if (filename.length() > 0) {
            if (cacheMap != null) {
                if (filename.equals(currentFilename)) {
                    return;
                }

                if (currentFilename == null || currentFilename.length() <= 0) {
                    switchTo(filename, true);
                    return;
                }

                registerCacheMap(currentFilename, cacheMap);
                saveMap(currentFilename);
            }

            switchTo(filename, false);
        }
    }

}
