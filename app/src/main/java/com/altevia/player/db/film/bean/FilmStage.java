/*
 * Holds one "film_stage" row and resolves the FilmMain it belongs to lazily, using real_film_id as
 * that film's Long id rather than its String film_id. Once __setDaoSession attaches it,
 * getFilmMain loads from FilmMainDao and caches the film with the key it was loaded for. delete,
 * update and refresh forward to FilmStageDao. On a detached entity these calls throw DaoException.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.FilmMainDao;
import com.altevia.player.db.film.FilmStageDao;

/**
 * Entity mapped to table "film_stage".
 */
public class FilmStage {

    private Long id;
    private String name;
    /**
     * Matched against FilmMain.id by getFilmMain. A value taken from FilmMain.film_id would not
     * resolve, because that field is a String.
     */
    private Long real_film_id;
    /**
     * Boxed Long, so an unset index is null; nothing in this class orders stages by it.
     */
    private Long stage_index;
    private String description;
    private String state;
    private String url;
    private String imageurl;
    /**
     * Kept as text, as in FilmMain.issue_time; this class never parses it.
     */
    private String issue_time;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmStageDao myDao;

    private FilmMain filmMain;

    /**
     * Key the cached film was loaded for. setReal_film_id changes only the foreign key, so the
     * mismatch makes the next getFilmMain reload.
     */
    private transient Long filmMain__resolvedKey;

    public FilmStage() {
    }

    public FilmStage(Long id) {
        this.id = id;
    }

    public FilmStage(Long id, String name, Long real_film_id, Long stage_index, String description, String state, String url, String imageurl, String issue_time) {
        this.id = id;
        this.name = name;
        this.real_film_id = real_film_id;
        this.stage_index = stage_index;
        this.description = description;
        this.state = state;
        this.url = url;
        this.imageurl = imageurl;
        this.issue_time = issue_time;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFilmStageDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getReal_film_id() {
        return real_film_id;
    }

    public void setReal_film_id(Long real_film_id) {
        this.real_film_id = real_film_id;
    }

    public Long getStage_index() {
        return stage_index;
    }

    public void setStage_index(Long stage_index) {
        this.stage_index = stage_index;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(String issue_time) {
        this.issue_time = issue_time;
    }

    /** To-one relationship, resolved on first access. */
    public FilmMain getFilmMain() {
        Long __key = this.real_film_id;
        // Reloads on first access, after real_film_id changed, or while both are null, so a stage
        // without a film queries and needs a session on every call. Example: with cached key 12
        // and real_film_id now 15, film 15 is loaded and cached under 15.
        if (filmMain__resolvedKey == null || !filmMain__resolvedKey.equals(__key)) {
            __throwIfDetached();
            FilmMainDao targetDao = daoSession.getFilmMainDao();
            FilmMain filmMainNew = targetDao.load(__key);
            // The load runs before locking; the lock only keeps filmMain and its key consistent
            // for other threads.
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
            // Passing a FilmMain whose id is still null leaves real_film_id null. The link is then
            // lost until that film has an id and setFilmMain is called again.
            real_film_id = filmMain == null ? null : filmMain.getId();
            filmMain__resolvedKey = real_film_id;
        }
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
    * Entity must attached to an entity context.
    */
    public void delete() {
        __throwIfDetached();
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

    private void __throwIfDetached() {
        if (myDao == null) {
            // Reached when __setDaoSession was never called or was last given null.
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
