/*
 * A greenDAO session that builds and hands out one DAO for each of five entity types over a shared
 * Database. The constructor clones each DAO's config from the map, so the identity-scope caches
 * belong to this session, sets up each scope with the given type, creates the DAOs and registers
 * each with its entity class. clear() empties those caches, and the getters return the same DAO
 * instances for the whole life of the session.
 */
package com.altevia.player.db.user;

import com.altevia.player.db.user.bean.Collection;
import com.altevia.player.db.user.bean.DownloadHistory;
import com.altevia.player.db.user.bean.MyFavorite;
import com.altevia.player.db.user.bean.PlayHistory;
import com.altevia.player.db.user.bean.SearchHistory;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playHistoryDaoConfig;
    private final DaoConfig collectionDaoConfig;
    private final DaoConfig downloadHistoryDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig myFavoriteDaoConfig;

    private final PlayHistoryDao playHistoryDao;
    private final CollectionDao collectionDao;
    private final DownloadHistoryDao downloadHistoryDao;
    private final SearchHistoryDao searchHistoryDao;
    private final MyFavoriteDao myFavoriteDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared config in the map as it was; each of the five DAO classes must
        // have an entry in the map, or the clone call fails.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        // The identity scope caches entities read through this DAO, so, depending on type,
        // repeated loads of one key can return the same object.
        playHistoryDaoConfig.initIdentityScope(type);

        collectionDaoConfig = daoConfigMap.get(CollectionDao.class).clone();
        collectionDaoConfig.initIdentityScope(type);

        downloadHistoryDaoConfig = daoConfigMap.get(DownloadHistoryDao.class).clone();
        downloadHistoryDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        myFavoriteDaoConfig = daoConfigMap.get(MyFavoriteDao.class).clone();
        myFavoriteDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs are cloned and scoped, because each one
        // takes its config when it is constructed.
        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);
        collectionDao = new CollectionDao(collectionDaoConfig, this);
        downloadHistoryDao = new DownloadHistoryDao(downloadHistoryDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        myFavoriteDao = new MyFavoriteDao(myFavoriteDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic calls that
        // take an entity find the right DAO.
        registerDao(PlayHistory.class, playHistoryDao);
        registerDao(Collection.class, collectionDao);
        registerDao(DownloadHistory.class, downloadHistoryDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(MyFavorite.class, myFavoriteDao);
    }
    
    /**
     * Drops the cached entities in all five identity scopes, so later loads read from the database
     * again; the rows themselves stay in the database.
     */
    public void clear() {
        playHistoryDaoConfig.clearIdentityScope();
        collectionDaoConfig.clearIdentityScope();
        downloadHistoryDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        myFavoriteDaoConfig.clearIdentityScope();
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

    public CollectionDao getCollectionDao() {
        return collectionDao;
    }

    public DownloadHistoryDao getDownloadHistoryDao() {
        return downloadHistoryDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public MyFavoriteDao getMyFavoriteDao() {
        return myFavoriteDao;
    }

}
