/*
 * Carries the select-mode flag as the boxed Boolean payload of a TorrentFilesEvent, under whatever
 * code the caller passes.
 */
package app.player.core.common.event;

import app.player.core.util.download.TorrentFilesEvent;

/**
 * 1018: the torrent file list entered (true) or left select mode; back to the fragment, which
 * switches its select/cancel label.
 */
public class SelectModeEvent extends TorrentFilesEvent {

    public SelectModeEvent(int code, boolean selectMode) {
        super(code, selectMode);
    }
}
