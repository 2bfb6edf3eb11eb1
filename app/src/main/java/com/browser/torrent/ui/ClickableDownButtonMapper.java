/*
 * Maps the set of selected torrent files to the download button's enabled state, treating a null
 * set like an empty one.
 */
package com.browser.torrent.ui;

import androidx.arch.core.util.Function;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;

import java.util.Set;

/**
 * The download button is enabled only while at least one file is selected.
 */
public class ClickableDownButtonMapper implements Function<Set<TorrentFileInfo>, Boolean> {

    @Override
    public Boolean apply(Set<TorrentFileInfo> selected) {
        return selected != null && !selected.isEmpty();
    }
}
