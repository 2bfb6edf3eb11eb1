/*
 * Builds a list row from a File; url and path both hold the absolute path.
 */
package app.player.core.download;

import lib.player.core.downloads.FileItem;

import java.io.File;

/**
 * One entry of a downloaded torrent folder: a file or a subfolder.
 */
public class HistoryItem extends FileItem {

    public boolean isDirectory;

    public long size;

    public static HistoryItem fromFile(File file) {
        HistoryItem item = new HistoryItem();
        item.path = file.getAbsolutePath();
        item.url = item.path;
        item.name = file.getName();
        item.isDirectory = file.isDirectory();
        // Folders get size 0 instead of File.length. A missing file also gives 0, because
        // File.length returns 0 for a path that does not exist.
        item.size = item.isDirectory ? 0 : file.length();
        return item;
    }
}
