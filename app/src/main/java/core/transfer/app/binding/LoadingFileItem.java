/*
 * Holds the values that one downloading-file row binds to. The observable fields come from the
 * constructor instead of being created here, so the code that builds the row keeps the same
 * objects and updates the row by setting them. fileName, fileIcon and totalSize stay fixed.
 */
package core.transfer.app.binding;

import androidx.databinding.ObservableField;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;

/**
 * One row of the torrent downloading list (layout item_file_loading, variable item). Progress
 * fields are observable so updates from 1089 redraw only the progress views.
 */
public class LoadingFileItem {

    private final String fileName;
    /** A FileTypeUtils type, drawn by BindingAdapters.setCoverImage. */
    private final int fileIcon;
    /** Percent, 0-100. */
    private final ObservableField<Integer> process;
    /** Bytes downloaded so far. */
    private final ObservableField<Long> loadSize;
    /**
     * A plain long, because the total is final and never changes while the row is shown.
     */
    private final long totalSize;
    /**
     * The file is being downloaded and its format can be played. Drives the radio icon and the
     * play button (selected state).
     */
    private final ObservableField<Boolean> selected;
    /**
     * Another observable flag, changed by whoever holds the same field object.
     */
    private final ObservableField<Boolean> playing;
    private final TorrentFileInfo fileInfo;

    public LoadingFileItem(String fileName, int fileIcon, ObservableField<Integer> process,
                           ObservableField<Long> loadSize, long totalSize,
                           ObservableField<Boolean> selected, ObservableField<Boolean> playing,
                           TorrentFileInfo fileInfo) {
        this.fileName = fileName;
        this.fileIcon = fileIcon;
        // Stored as given, so setting this field from elsewhere reaches this row.
        this.process = process;
        this.loadSize = loadSize;
        this.totalSize = totalSize;
        this.selected = selected;
        this.playing = playing;
        this.fileInfo = fileInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileIcon() {
        return fileIcon;
    }

    /**
     * Returns the live field, so a single set() on it updates every view bound to it.
     */
    public ObservableField<Integer> getProcess() {
        return process;
    }

    public ObservableField<Long> getLoadSize() {
        return loadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public ObservableField<Boolean> isSelected() {
        return selected;
    }

    public ObservableField<Boolean> isPlaying() {
        return playing;
    }

    public TorrentFileInfo getFileInfo() {
        return fileInfo;
    }
}
