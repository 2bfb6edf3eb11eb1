/*
 * Row data that stays fixed except for the selection flag, which the layout binds to and the list
 * code changes through isSelected().
 */
package core.transfer.app.binding;

import androidx.databinding.ObservableField;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;

/**
 * One row of the torrent file-selection list (layout item_file_to_download, variable itemData).
 * Only the selection changes while shown, so only it is observable.
 */
public class DownloadFileItem {

    private final String fileName;
    /** A FileTypeUtils type, drawn by BindingAdapters.setCoverImage. */
    private final int fileIcon;
    /** Already formatted, e.g. "1.2 GB". */
    private final String fileSize;
    /**
     * Every file starts unselected; the field is final, so only its value is ever set.
     */
    private final ObservableField<Boolean> selected = new ObservableField<>(false);
    private final TorrentFileInfo fileInfo;

    public DownloadFileItem(String fileName, int fileIcon, String fileSize, TorrentFileInfo fileInfo) {
        this.fileName = fileName;
        this.fileIcon = fileIcon;
        this.fileSize = fileSize;
        this.fileInfo = fileInfo;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileIcon() {
        return fileIcon;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * Returns the field itself, not its value, so calling set() on it redraws any view bound to
     * it.
     */
    public ObservableField<Boolean> isSelected() {
        return selected;
    }

    public TorrentFileInfo getFileInfo() {
        return fileInfo;
    }
}
