/*
 * Builds the two bookmark DAOs for one session from the master's config map and keeps their
 * identity caches. Each config is cloned before its scope is set, so sessions from one master
 * never share cached entities; clear() empties both caches so that later loads read the database
 * again.
 */
package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.BookMark;
import com.altevia.player.db.user.bean.BookMarkGroup;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the bookmark schema ("bookmark" and "bookmark_group"). The bookmark set is not part
 * of UserDBGenerator's schema, so it has a session and a master of its own
 * ({@link BookMarkDaoMaster}) beside the user {@link DaoSession}.
 */
public class BookMarkDaoSession extends AbstractDaoSession {

    private final DaoConfig bookMarkDaoConfig;
    private final DaoConfig bookMarkGroupDaoConfig;

    private final BookMarkDao bookMarkDao;
    private final BookMarkGroupDao bookMarkGroupDao;

    public BookMarkDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Without the clone, initIdentityScope would change the master's shared config and every
        // session would end up on one cache.
        bookMarkDaoConfig = daoConfigMap.get(BookMarkDao.class).clone();
        bookMarkDaoConfig.initIdentityScope(type);

        bookMarkGroupDaoConfig = daoConfigMap.get(BookMarkGroupDao.class).clone();
        bookMarkGroupDaoConfig.initIdentityScope(type);

        bookMarkDao = new BookMarkDao(bookMarkDaoConfig, this);
        bookMarkGroupDao = new BookMarkGroupDao(bookMarkGroupDaoConfig, this);

        // Registering by entity class lets the session's generic insert, update and load calls
        // find the matching DAO.
        registerDao(BookMark.class, bookMarkDao);
        registerDao(BookMarkGroup.class, bookMarkGroupDao);
    }

    public void clear() {
        bookMarkDaoConfig.clearIdentityScope();
        bookMarkGroupDaoConfig.clearIdentityScope();
    }

    public BookMarkDao getBookMarkDao() {
        return bookMarkDao;
    }

    public BookMarkGroupDao getBookMarkGroupDao() {
        return bookMarkGroupDao;
    }

}
