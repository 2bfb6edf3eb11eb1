package com.quamevan.player.download;

import android.content.Context;

import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the user-data managers (play history, favourites): owns the one greenDAO session of the
 * user database and posts the managers' results on the default EventBus.
 */
public class DBManagerBase {
    /**
     * File of the user schema (com.altevia.player.db.user: play_history, DownloadHistory,
     * MyFavorite, ...).
     */
    public static final String USER_DB_NAME = "user_db";
    private static DaoSession mDaoSession;

    private Context mContext;

    public DBManagerBase(Context context) {
        // The application context: the managers outlive the screens that create them.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Opened on the first call and shared by every manager afterwards. The helper keeps the tables
     * when the schema version goes up: play history, favourites and downloads are user data.
     */
    public static DaoSession getSession(Context context) {
        if (mDaoSession == null) {
            synchronized (DBManagerBase.class) {
                if (mDaoSession == null) {
                    DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), USER_DB_NAME) {
                    };
                    mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
                }
            }
        }
        return mDaoSession;
    }

    /**
     * Now, in milliseconds; the create and play times are stored in this unit.
     */
    public Long getCurTime() {
        return System.currentTimeMillis();
    }

    public void postEvent(DownloadTaskEvent event) {
        EventBus.getDefault().post(event);
    }
}
