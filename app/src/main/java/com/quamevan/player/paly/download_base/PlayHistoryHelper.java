/*
 * Static lookups only; the private constructor keeps it from being instantiated. It reads the user
 * DB through the DBManagerBase session.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;

import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.download.DBManagerBase;

import java.util.List;

/**
 * Play positions stored in the user DB's play history.
 */
public final class PlayHistoryHelper {
    private PlayHistoryHelper() {
    }

    /**
     * The last stored play position of url (its newest history row), 0 when none is stored.
     */
    public static long getPos(Context context, String url) {
        // Rows are sorted newest first by Play_time and limited to one, so only the latest play of
        // the url is read even if it has many rows. An unknown url gives an empty list.
        List<PlayHistory> found = DBManagerBase.getSession(context).getPlayHistoryDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Download_url.eq(url))
                .orderDesc(PlayHistoryDao.Properties.Play_time).limit(1).list();
        // A latest row with null play seconds also yields 0, the same result as no row at all.
        if (found.size() > 0 && found.get(0).getPlay_seconds() != null) {
            return found.get(0).getPlay_seconds();
        }
        return 0;
    }
}
