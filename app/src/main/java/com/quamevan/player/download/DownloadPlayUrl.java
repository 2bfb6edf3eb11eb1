/*
 * Pairs a download row's database id with the local file or playlist the player should open.
 */
package com.quamevan.player.download;

/**
 * A play address for a download row: the row's DB id and the local file or playlist to play.
 */
public class DownloadPlayUrl {
    public long mAutoId = 0;
    public String mPlayUrl = "";

    public DownloadPlayUrl(long nAutoId, String strPlayUrl) {
        mAutoId = nAutoId;
        mPlayUrl = strPlayUrl;
    }
}
