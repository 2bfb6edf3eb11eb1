/*
 * Holds one "film_actor" row that links a film, by its String film_id, to an Actor by actor_id.
 * After __setDaoSession attaches it, getActor loads the actor from the session's ActorDao and
 * caches it against the key it used. delete, update and refresh forward to FilmActorDao. On a
 * detached entity all of these throw DaoException.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.ActorDao;
import com.altevia.player.db.film.FilmActorDao;

/**
 * Entity mapped to table "film_actor".
 */
public class FilmActor {

    private Long id;
    /**
     * Plain String; unlike actor_id, no relation is resolved from it in this class.
     */
    private String film_id;
    private Long actor_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmActorDao myDao;

    private Actor actor;

    /**
     * Key the cached actor was loaded for. setActor_id changes actor_id without touching this, so
     * the next getActor sees the mismatch and reloads.
     */
    private transient Long actor__resolvedKey;

    public FilmActor() {
    }

    public FilmActor(Long id) {
        this.id = id;
    }

    public FilmActor(Long id, String film_id, Long actor_id) {
        this.id = id;
        this.film_id = film_id;
        this.actor_id = actor_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFilmActorDao() : null;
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

    public Long getActor_id() {
        return actor_id;
    }

    public void setActor_id(Long actor_id) {
        this.actor_id = actor_id;
    }

    /** To-one relationship, resolved on first access. */
    public Actor getActor() {
        Long __key = this.actor_id;
        // Reloads on first access, after actor_id changed, or while actor_id and the cached key
        // are both null. Example: with cached key 7 and actor_id now 9, the call loads actor 9 and
        // caches it under 9.
        if (actor__resolvedKey == null || !actor__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ActorDao targetDao = daoSession.getActorDao();
            Actor actorNew = targetDao.load(__key);
            // Only the paired assignment is locked, so the actor and its key are never seen out of
            // step.
            synchronized (this) {
                actor = actorNew;
            	actor__resolvedKey = __key;
            }
        }
        return actor;
    }

    public void setActor(Actor actor) {
        synchronized (this) {
            this.actor = actor;
            // Keeps the foreign key and the cache key in step with the object passed in; a null
            // actor clears both.
            actor_id = actor == null ? null : actor.getId();
            actor__resolvedKey = actor_id;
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
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
