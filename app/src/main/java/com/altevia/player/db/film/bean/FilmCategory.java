/*
 * Holds one "film_category" row that ties a film_id to a Category, and exposes two lazy relations
 * once __setDaoSession attaches it. getCategory loads through CategoryDao by category_id and
 * caches the result with the key it used. getFilmMainList asks FilmMainDao for the rows matching
 * this row's film_id and keeps that list until resetFilmMainList clears it. delete, update and
 * refresh forward to FilmCategoryDao. Relation loads and active calls throw DaoException on a
 * detached entity.
 */
package com.altevia.player.db.film.bean;

import java.util.List;
import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.CategoryDao;
import com.altevia.player.db.film.FilmCategoryDao;
import com.altevia.player.db.film.FilmMainDao;

/**
 * Entity mapped to table "film_category".
 */
public class FilmCategory {

    private Long id;
    private String film_id;
    private Long category_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmCategoryDao myDao;

    private Category category;

    /**
     * Key the cached category was loaded for; a mismatch with category_id forces a reload.
     */
    private transient Long category__resolvedKey;

    /**
     * Cached to-many result, where null means not yet loaded or reset. Editing this list changes
     * nothing in the database.
     */
    private List<FilmMain> filmMainList;

    public FilmCategory() {
    }

    public FilmCategory(Long id) {
        this.id = id;
    }

    public FilmCategory(Long id, String film_id, Long category_id) {
        this.id = id;
        this.film_id = film_id;
        this.category_id = category_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFilmCategoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.category_id;
        // Reloads on first access, after category_id changed, or while both keys are null.
        // Example: cached key 2 with category_id now 4 loads category 4.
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
            // Setting the object also rewrites category_id and the cache key, so the next
            // getCategory returns it without a query.
            category_id = category == null ? null : category.getId();
            category__resolvedKey = category_id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FilmMain> getFilmMainList() {
        if (filmMainList == null) {
            __throwIfDetached();
            FilmMainDao targetDao = daoSession.getFilmMainDao();
            // The query is keyed by the String film_id, not by this row's id or category_id.
            // Changing film_id later does not refresh a list that is already cached.
            List<FilmMain> filmMainListNew = targetDao._queryFilmCategory_FilmMainList(film_id);
            synchronized (this) {
                // Rechecked under the lock: when two threads both ran the query, the first list
                // stored is kept and both calls return that one.
                if(filmMainList == null) {
                    filmMainList = filmMainListNew;
                }
            }
        }
        return filmMainList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFilmMainList() {
        // Only drops the cache; the next getFilmMainList runs the query again and needs an
        // attached session.
        filmMainList = null;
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
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
