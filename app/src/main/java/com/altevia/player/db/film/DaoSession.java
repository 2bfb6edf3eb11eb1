/*
 * Holds one database session for the film schema: it owns a DAO for each of the eleven film
 * entities, each with its own copy of the DAO configuration and identity scope. The constructor
 * clones configurations from a shared map, sets up their identity scopes, builds the DAOs on those
 * copies and registers each DAO under its entity class, after which callers fetch DAOs through the
 * getters or use the generic entity methods of AbstractDaoSession. clear empties every identity
 * scope at once.
 */
package com.altevia.player.db.film;

import com.altevia.player.db.film.bean.Actor;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmActor;
import com.altevia.player.db.film.bean.FilmCategory;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmNameKeyWords;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.film.bean.MaskKeyWrod;
import com.altevia.player.db.film.bean.Recommend;
import com.altevia.player.db.film.bean.Region;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
    /**
     * Session-local copies of the map's configurations; each carries this session's identity
     * scope.
     */
    private final DaoConfig actorDaoConfig;
    private final DaoConfig channelDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig filmActorDaoConfig;
    private final DaoConfig filmMainDaoConfig;
    private final DaoConfig filmCategoryDaoConfig;
    private final DaoConfig filmStageDaoConfig;
    private final DaoConfig recommendDaoConfig;
    private final DaoConfig regionDaoConfig;
    private final DaoConfig maskKeyWrodDaoConfig;
    private final DaoConfig filmNameKeyWordsDaoConfig;
    /**
     * Built once in the constructor and returned as the same instances by every getter.
     */
    private final ActorDao actorDao;
    private final ChannelDao channelDao;
    private final CategoryDao categoryDao;
    private final FilmActorDao filmActorDao;
    private final FilmMainDao filmMainDao;
    private final FilmCategoryDao filmCategoryDao;
    private final FilmStageDao filmStageDao;
    private final RecommendDao recommendDao;
    private final RegionDao regionDao;
    private final MaskKeyWrodDao maskKeyWrodDao;
    private final FilmNameKeyWordsDao filmNameKeyWordsDao;

    /**
     * daoConfigMap must hold an entry for each of the eleven DAO classes; a missing one makes get
     * return null and the clone call throw NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloning leaves the map's configurations untouched, so sessions built from one map do not
        // share identity scopes; initIdentityScope then attaches a scope of the requested type,
        // for example a session scope that returns the same object for repeated loads of one key.
        this.actorDaoConfig = daoConfigMap.get(ActorDao.class).clone();
        this.actorDaoConfig.initIdentityScope(type);
        this.channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        this.channelDaoConfig.initIdentityScope(type);
        this.categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        this.categoryDaoConfig.initIdentityScope(type);
        this.filmActorDaoConfig = daoConfigMap.get(FilmActorDao.class).clone();
        this.filmActorDaoConfig.initIdentityScope(type);
        this.filmMainDaoConfig = daoConfigMap.get(FilmMainDao.class).clone();
        this.filmMainDaoConfig.initIdentityScope(type);
        this.filmCategoryDaoConfig = daoConfigMap.get(FilmCategoryDao.class).clone();
        this.filmCategoryDaoConfig.initIdentityScope(type);
        this.filmStageDaoConfig = daoConfigMap.get(FilmStageDao.class).clone();
        this.filmStageDaoConfig.initIdentityScope(type);
        this.recommendDaoConfig = daoConfigMap.get(RecommendDao.class).clone();
        this.recommendDaoConfig.initIdentityScope(type);
        this.regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        this.regionDaoConfig.initIdentityScope(type);
        this.maskKeyWrodDaoConfig = daoConfigMap.get(MaskKeyWrodDao.class).clone();
        this.maskKeyWrodDaoConfig.initIdentityScope(type);
        this.filmNameKeyWordsDaoConfig = daoConfigMap.get(FilmNameKeyWordsDao.class).clone();
        this.filmNameKeyWordsDaoConfig.initIdentityScope(type);
        // DAOs are created only after every configuration has its identity scope, so each DAO
        // starts with the scope it will use.
        this.actorDao = new ActorDao(this.actorDaoConfig, this);
        this.channelDao = new ChannelDao(this.channelDaoConfig, this);
        this.categoryDao = new CategoryDao(this.categoryDaoConfig, this);
        this.filmActorDao = new FilmActorDao(this.filmActorDaoConfig, this);
        this.filmMainDao = new FilmMainDao(this.filmMainDaoConfig, this);
        this.filmCategoryDao = new FilmCategoryDao(this.filmCategoryDaoConfig, this);
        this.filmStageDao = new FilmStageDao(this.filmStageDaoConfig, this);
        this.recommendDao = new RecommendDao(this.recommendDaoConfig, this);
        this.regionDao = new RegionDao(this.regionDaoConfig, this);
        this.maskKeyWrodDao = new MaskKeyWrodDao(this.maskKeyWrodDaoConfig, this);
        this.filmNameKeyWordsDao = new FilmNameKeyWordsDao(this.filmNameKeyWordsDaoConfig, this);
        // Registering by entity class lets the inherited generic methods such as insert or delete
        // find the right DAO from an entity object.
        registerDao(Actor.class, this.actorDao);
        registerDao(Channel.class, this.channelDao);
        registerDao(Category.class, this.categoryDao);
        registerDao(FilmActor.class, this.filmActorDao);
        registerDao(FilmMain.class, this.filmMainDao);
        registerDao(FilmCategory.class, this.filmCategoryDao);
        registerDao(FilmStage.class, this.filmStageDao);
        registerDao(Recommend.class, this.recommendDao);
        registerDao(Region.class, this.regionDao);
        registerDao(MaskKeyWrod.class, this.maskKeyWrodDao);
        registerDao(FilmNameKeyWords.class, this.filmNameKeyWordsDao);
    }

    /**
     * Drops cached entities from each DAO's identity scope, so later loads read rows from the
     * database again instead of returning previously loaded objects; objects already handed out
     * are not changed.
     */
    public void clear() {
        this.actorDaoConfig.clearIdentityScope();
        this.channelDaoConfig.clearIdentityScope();
        this.categoryDaoConfig.clearIdentityScope();
        this.filmActorDaoConfig.clearIdentityScope();
        this.filmMainDaoConfig.clearIdentityScope();
        this.filmCategoryDaoConfig.clearIdentityScope();
        this.filmStageDaoConfig.clearIdentityScope();
        this.recommendDaoConfig.clearIdentityScope();
        this.regionDaoConfig.clearIdentityScope();
        this.maskKeyWrodDaoConfig.clearIdentityScope();
        this.filmNameKeyWordsDaoConfig.clearIdentityScope();
    }

    /**
     * Plain accessors for the DAOs built in the constructor.
     */
    public ActorDao getActorDao() {
        return this.actorDao;
    }

    public ChannelDao getChannelDao() {
        return this.channelDao;
    }

    public CategoryDao getCategoryDao() {
        return this.categoryDao;
    }

    public FilmActorDao getFilmActorDao() {
        return this.filmActorDao;
    }

    public FilmMainDao getFilmMainDao() {
        return this.filmMainDao;
    }

    public FilmCategoryDao getFilmCategoryDao() {
        return this.filmCategoryDao;
    }

    public FilmStageDao getFilmStageDao() {
        return this.filmStageDao;
    }

    public RecommendDao getRecommendDao() {
        return this.recommendDao;
    }

    public RegionDao getRegionDao() {
        return this.regionDao;
    }

    public MaskKeyWrodDao getMaskKeyWrodDao() {
        return this.maskKeyWrodDao;
    }

    public FilmNameKeyWordsDao getFilmNameKeyWordsDao() {
        return filmNameKeyWordsDao;
    }
}
