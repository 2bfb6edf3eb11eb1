/*
 * Turns two bus messages into activity launches: a finished torrent folder opens the torrent file
 * browser, and a file path opens the player. Each payload is read as a String through
 * EventBusHelper.parse. The target activity is named by a class-name string in an explicit Intent.
 * Each method starts at most one activity, and it returns false without starting anything when the
 * activity or the path is missing.
 */
package app.browser.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.player.core.util.EventBusHelper;

import java.io.File;

/**
 * Shared answers to the bus messages that several browser activities receive. Each returns true
 * when it handled the message, so the caller does not pass it on.
 */
public final class HermesHandler {

    /**
     * Target screens, by name so this helper does not pull their whole presenter chains into its
     * own compile. Both are declared in the manifest.
     */
    static final String PLAYER_ACTIVITY = "com.welnolio.browser.act.PlayerActivity";
    static final String TORRENT_FILES_ACTIVITY = "com.welnolio.browser.act.TorrentFilesActivity";

    /** Extras read by PlayerActivity (constants in PlayerBasePresenter). */
    static final String EXTRA_PLAY_URI = "PLAY_URI";
    static final String EXTRA_PLAY_TITLE = "PLAY_TITLE";

    /** Extras for TorrentFilesActivity: the same keys TorrentFilesFragment saves its folder under. */
    static final String EXTRA_TORRENT_PATH = "TORRENT_FILE_PATH";
    static final String EXTRA_TORRENT_NAME = "TORRENT_FILE_NAME";

    private HermesHandler() {
    }

    /**
     * 1083: a torrent task's files are ready on disk. {@code data} is the task folder's path; the
     * folder is opened in the torrent file browser. Not handled (false) when the path is missing
     * or is not a folder.
     */
    public static boolean handleTorrentParsed(Activity activity, Object data) {
        // A String payload comes back unchanged; any other payload goes through JSON conversion
        // and gives null when that fails.
        String path = EventBusHelper.parse(data, String.class);
        // isDirectory is false both for a missing path and for a plain file, so a task path that
        // points at a single file is refused too.
        if (activity == null || TextUtils.isEmpty(path) || !new File(path).isDirectory()) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, TORRENT_FILES_ACTIVITY);
        intent.putExtra(EXTRA_TORRENT_PATH, path);
        // The folder's last path element becomes the title; for example, /sdcard/Download/Show
        // gives Show.
        intent.putExtra(EXTRA_TORRENT_NAME, new File(path).getName());
        activity.startActivity(intent);
        return true;
    }

    /**
     * 1084: play a downloaded file. {@code data} is the file's path or URI; it is opened in
     * PlayerActivity with the file name as title. Not handled (false) without a path.
     */
    public static boolean handleResponseData(Activity activity, Object data) {
        // The check happens before any File is built, so an empty or unreadable payload never
        // reaches the Intent.
        String path = EventBusHelper.parse(data, String.class);
        if (activity == null || TextUtils.isEmpty(path)) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, PLAYER_ACTIVITY);
        intent.putExtra(EXTRA_PLAY_URI, path);
        intent.putExtra(EXTRA_PLAY_TITLE, new File(path).getName());
        activity.startActivity(intent);
        return true;
    }
}
