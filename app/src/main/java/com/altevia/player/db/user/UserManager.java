/*
 * Keeps one lazily created holder of a bookmark DaoSession, built on the database behind
 * DBManagerBase's session, and reads bookmark groups through it. getInstance builds the holder on
 * first use under the class lock, so concurrent first calls still create only one. The constructor
 * makes sure the bookmark tables exist before opening the session, so every read through it finds
 * them.
 */
package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.BookMarkGroup;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.download.DBManagerBase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.List;

/**
 * Opens the bookmark tables ("bookmark", "bookmark_group") in the user database (the file of
 * {@link DBManagerBase}) and hands out their session.
 */
public class UserManager {
    /**
     * Created by the first getInstance call and then kept; every read of it goes through that
     * synchronized method.
     */
    private static UserManager instance;

    private final BookMarkDaoSession bookMarkSession;

    private UserManager(Database db) {
        // the user database already exists under DaoMaster's schema version, so the bookmark
        // master's onCreate never runs there: create its tables here when missing
        BookMarkDaoMaster.createAllTables(db, true);
        // no identity scope: each query reads the tables as they are now, with the group's
        // bookmark list loaded afresh
        bookMarkSession = new BookMarkDaoMaster(db).newSession(IdentityScopeType.None);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(DBManagerBase.getSession(UtilBase.getAppContext()).getDatabase());
        }
        return instance;
    }

    public BookMarkDaoSession getBookMarkSession() {
        return bookMarkSession;
    }

    /** The bookmark groups, lightest weight first, each with its bookmarks loaded (bookMarkList). */
    public static List<BookMarkGroup> getBookMarkGroups() {
        // Groups come sorted by the Weight property in ascending order; when there are none, the
        // list is empty and the loop below does nothing.
        List<BookMarkGroup> groups = getInstance().bookMarkSession.getBookMarkGroupDao().queryBuilder()
                .orderAsc(BookMarkGroupDao.Properties.Weight).list();
        for (BookMarkGroup group : groups) {
            // The result is discarded; the call is made only so that each group's bookmark list is
            // loaded before the groups are returned.
            group.getBookMarkList();
        }
        return groups;
    }
}
