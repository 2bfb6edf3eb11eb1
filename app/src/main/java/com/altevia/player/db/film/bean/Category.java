/*
 * Holds one "category" row and resolves its Channel lazily through channel_id. Once
 * __setDaoSession attaches it, getChannel loads the channel from the session's ChannelDao and
 * caches it with the key it was loaded for. delete, update and refresh forward to the session's
 * CategoryDao. Any of these calls on a detached entity throws DaoException.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.CategoryDao;
import com.altevia.player.db.film.ChannelDao;

/**
 * Entity mapped to table "category".
 */
public class Category {

    private Long id;
    private String name;
    private Long channel_id;
    private Integer weight;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CategoryDao myDao;

    private Channel channel;

    /**
     * Key the cached channel was loaded for. setChannel_id changes only channel_id, so the
     * mismatch makes the next getChannel reload.
     */
    private transient Long channel__resolvedKey;

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    public Category(Long id, String name, Long channel_id, Integer weight) {
        this.id = id;
        this.name = name;
        this.channel_id = channel_id;
        this.weight = weight;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, which makes the relation and active methods below
        // throw.
        myDao = daoSession != null ? daoSession.getCategoryDao() : null;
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

    public Long getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channel_id;
        // Reloads on first access, after channel_id changed, or whenever both are null, so an
        // entity without a channel queries and needs a session on every call. Example: cached for
        // key 3 with channel_id now 5, the call loads channel 5 and caches it under 5.
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            // The load runs outside the lock; only the two assignments are guarded, so other
            // threads see channel and its key change together.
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
            channel__resolvedKey = channel_id;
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
