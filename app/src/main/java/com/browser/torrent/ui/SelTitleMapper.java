/*
 * Builds the dialog title from the selected files by counting them and summing their sizes, then
 * formatting both into one string resource.
 */
package com.browser.torrent.ui;

import androidx.arch.core.util.Function;

import com.quamevan.btso.R;
import com.quamevan.player.common.TextUtil;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;

import java.util.Set;

/**
 * Title of the torrent file-selection dialog: how many files are picked and their total size.
 */
public class SelTitleMapper implements Function<Set<TorrentFileInfo>, String> {

    @Override
    public String apply(Set<TorrentFileInfo> selected) {
        int count = 0;
        long size = 0;
        if (selected != null) {
            for (TorrentFileInfo info : selected) {
                count++;
                // Files of 100 and 250 bytes give count 2 and size 350 before formatting; a null
                // set gives 0 and 0.
                size += info.mFileSize;
            }
        }
        return TextUtil.getString(R.string.torrent_selected_files, count, TextUtil.formatSize(size));
    }
}
