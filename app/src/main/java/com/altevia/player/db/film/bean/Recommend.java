/*
 * Holds one row of the recommend table and lazily turns three of its id columns into objects:
 * real_film_id into a FilmMain, channel_id into a Channel and film_category into a Category. Each
 * relation keeps the loaded object together with the key it was loaded for, and reloads through
 * the DaoSession whenever the id column no longer matches that key. __setDaoSession must run
 * before any relation getter or delete, update or refresh; until then, and after it is called with
 * null, those methods throw DaoException. The String film_id takes no part in the FilmMain lookup.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.CategoryDao;
import com.altevia.player.db.film.ChannelDao;
import com.altevia.player.db.film.FilmMainDao;
import com.altevia.player.db.film.RecommendDao;

/**
 * Entity mapped to table "recommend".
 */
public class Recommend {

    private Long id;
    private String kind;
    private String film_id;
    private Long film_category;
    private Long real_film_id;
    private Long channel_id;
    private String caption;
    private String banner_image;
    private String subtitle;
    private Integer weight;
    private Integer reserve1;
    private Integer reserve2;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecommendDao myDao;

    /**
     * Cached FilmMain, valid only while filmMain__resolvedKey equals real_film_id.
     */
    private FilmMain filmMain;

    /**
     * Key that filmMain was last loaded or set for; null means nothing is resolved, so getFilmMain
     * goes to the DAO. Being transient, it is skipped by Java serialization.
     */
    private transient Long filmMain__resolvedKey;

    private Channel channel;

    /**
     * Same role as filmMain__resolvedKey, for channel and channel_id.
     */
    private transient Long channel__resolvedKey;

    private Category category;

    /**
     * Same role as filmMain__resolvedKey, for category and film_category.
     */
    private transient Long category__resolvedKey;

    public Recommend() {
    }

    public Recommend(Long id) {
        this.id = id;
    }

    public Recommend(Long id, String kind, String film_id, Long film_category, Long real_film_id, Long channel_id, String caption, String banner_image, String subtitle, Integer weight, Integer reserve1, Integer reserve2) {
        this.id = id;
        this.kind = kind;
        this.film_id = film_id;
        this.film_category = film_category;
        this.real_film_id = real_film_id;
        this.channel_id = channel_id;
        this.caption = caption;
        this.banner_image = banner_image;
        this.subtitle = subtitle;
        this.weight = weight;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, so the two are null or non-null together;
        // __throwIfDetached checks only myDao, and the relation getters rely on this pairing
        // before calling daoSession.
        myDao = daoSession != null ? daoSession.getRecommendDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public Long getFilm_category() {
        return film_category;
    }

    public void setFilm_category(Long film_category) {
        this.film_category = film_category;
    }

    public Long getReal_film_id() {
        return real_film_id;
    }

    /**
     * Changing real_film_id here leaves filmMain as it is; the next getFilmMain sees the key
     * mismatch and loads again.
     */
    public void setReal_film_id(Long real_film_id) {
        this.real_film_id = real_film_id;
    }

    public Long getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public Integer getReserve2() {
        return reserve2;
    }

    public void setReserve2(Integer reserve2) {
        this.reserve2 = reserve2;
    }

    /** To-one relationship, resolved on first access. */
    public FilmMain getFilmMain() {
        Long __key = this.real_film_id;
        // Example: the cached key is 5 and real_film_id was set to 7, so 5 is not 7 and load(7)
        // runs. When real_film_id is null the resolved key stays null, so every call repeats the
        // load.
        if (filmMain__resolvedKey == null || !filmMain__resolvedKey.equals(__key)) {
            __throwIfDetached();
            FilmMainDao targetDao = daoSession.getFilmMainDao();
            FilmMain filmMainNew = targetDao.load(__key);
            // The DAO load runs outside the lock; only the object and its key are stored under it,
            // so this method writes both as one pair.
            synchronized (this) {
                filmMain = filmMainNew;
            	filmMain__resolvedKey = __key;
            }
        }
        return filmMain;
    }

    public void setFilmMain(FilmMain filmMain) {
        synchronized (this) {
            this.filmMain = filmMain;
            // Setting the object also rewrites the id column from its getId(), so an object whose
            // id is null leaves real_film_id null.
            real_film_id = filmMain == null ? null : filmMain.getId();
            // Marking the key as resolved stops getFilmMain from reloading and replacing the
            // object just set; after setFilmMain(null) the key is null again, so the next get
            // needs an attached entity.
            filmMain__resolvedKey = real_film_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channel_id;
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            synchronized (this) {
                channel = channelNew;
            	channel__resolvedKey = __key;
            }
        }
        return channel;
    }

    public void setChannel(Channel channel) {
        synchronized (this) {
            this.channel = channel;
            channel_id = channel == null ? null : channel.getId();
            // Same pairing as setFilmMain: channel_id follows the object, and the resolved key
            // follows channel_id.
            channel__resolvedKey = channel_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.film_category;
        // Same rule as getFilmMain, with film_category as the key into CategoryDao.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            __throwIfDetached();
            CategoryDao targetDao = daoSession.getCategoryDao();
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
            	category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            // film_category comes from Category.getId(); a null category clears it.
            film_category = category == null ? null : category.getId();
            category__resolvedKey = film_category;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
        // myDao is the RecommendDao of the attached session, and delete removes the row matching
        // this entity's key.
        myDao.delete(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
    * Entity must attached to an entity context.
    */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * Guards every path that needs the session; entities built with the constructors stay detached
     * until the DAO or session attaches them.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
