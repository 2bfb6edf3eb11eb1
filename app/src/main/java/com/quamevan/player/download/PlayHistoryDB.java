/*
 * A stored play-history row: its id, its fields and its last play time.
 */
package com.quamevan.player.download;

/**
 * One stored play-history row: its row id, its fields and when it was last played.
 */
public class PlayHistoryDB {
    public long mAutoId;
    public PlayHistoryBase mHistoryBase;
    public long play_time;
}
