package com.altevia.player.db.user.bean;

import com.altevia.player.db.user.BookMarkDaoSession;
import com.altevia.player.db.user.BookMarkGroupDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 书签组
 */
public class BookMarkGroup {
    public String group;
    public int weight;
    /**
     * Null until loaded and after reset; getBookMarkList then queries again.
     */
    public List<BookMark> bookMarkList;
    /** Used to resolve relations */
    public transient BookMarkDaoSession daoSession;
    /** Used for active entity operations. */
    public transient BookMarkGroupDao myDao;

    public BookMarkGroup(String group, int weight) {
        this.group = group;
        this.weight = weight;
    }

    public BookMarkGroup() {
    }

    public String getGroup() {
        return this.group;
    }
    public int getWeight() {
        return this.weight;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    public BookMarkGroup(String group) {
        this.group = group;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<BookMark> getBookMarkList() {
        if (bookMarkList == null) {
            // __setDaoSession sets both fields together, so a non-null myDao here means the
            // session is set.
            final BookMarkDaoSession daoSession = this.daoSession;
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried outside the lock, so concurrent callers may each run the query; the inner
            // check keeps the first result for everyone.
            List<BookMark> bookMarkListNew = daoSession.getBookMarkDao()
                    .queryByGroup(group);
            synchronized (this) {
                if (bookMarkList == null) {
                    bookMarkList = bookMarkListNew;
                }
            }
        }
        return bookMarkList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a
     * fresh result.
     */
    public synchronized void resetBookMarkList() {
        // Synchronized on the same monitor as the cached assignment, so a reset cannot interleave
        // with storing a freshly loaded list.
        bookMarkList = null;
    }

    /**
     * Deletes this entity through its DAO. Entity must be attached to an
     * entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO. Entity must be attached to an
     * entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO. Entity must be attached to an
     * entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Passing null detaches the entity; delete, refresh, update and the first list load then throw
     * DaoException.
     */
    public void __setDaoSession(BookMarkDaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getBookMarkGroupDao() : null;
    }
}
