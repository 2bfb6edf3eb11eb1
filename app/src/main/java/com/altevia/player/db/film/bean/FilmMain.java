/*
 * Holds one "film_main" row: a Long id, a String film_id, many descriptive text fields, numeric
 * counts and a score, and two Date timestamps. It also resolves a Channel lazily through
 * channel_id. After __setDaoSession attaches it, getChannel loads from ChannelDao and caches the
 * result with the key it used, and delete, update and refresh forward to FilmMainDao; on a
 * detached entity these throw DaoException. Other entities reach it two ways: FilmStage loads it
 * by the Long id through real_film_id, while FilmCategory lists it by the String film_id.
 */
package com.altevia.player.db.film.bean;

import com.altevia.player.db.film.DaoSession;
import org.greenrobot.greendao.DaoException;

import com.altevia.player.db.film.ChannelDao;
import com.altevia.player.db.film.FilmMainDao;

/**
 * Entity mapped to table "film_main".
 */
public class FilmMain {

    /**
     * FilmStage.getFilmMain loads by this value, so a row must have it set before a stage can
     * point to it.
     */
    private Long id;
    /**
     * A separate String identifier. FilmCategory passes its own film_id to FilmMainDao to list
     * matching rows, so that link depends on this field and not on id.
     */
    private String film_id;
    private String url;
    /**
     * Every numeric and date field is a boxed type, so a missing value is null rather than 0.
     * Callers that unbox stage_count, score, playcount or source_flag must check for null first.
     */
    private Long stage_count;
    private String region;
    /**
     * Kept as text, unlike create_time and update_time, which are java.util.Date; this class never
     * parses it.
     */
    private String issue_time;
    private String issue_state;
    private String state;
    private String director;
    private String name;
    private String source;
    private String quality;
    private Double score;
    /**
     * Foreign key read by getChannel. Changing it through setChannel_id leaves the old cached
     * channel in place until the next getChannel notices the key changed.
     */
    private Long channel_id;
    private String roundup;
    private String detail;
    private String imageurl;
    private String screenshot;
    private String language;
    private String film_length;
    private String format;
    private String dpi;
    private String file_size;
    private String alias;
    private String award;
    private String subtitle;
    private Long playcount;
    private Integer source_flag;
    /**
     * The Date objects are stored and returned by reference, so a caller who mutates a returned
     * Date changes this entity's field as well.
     */
    private java.util.Date create_time;
    private java.util.Date update_time;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FilmMainDao myDao;

    private Channel channel;

    /**
     * Key the cached channel was loaded for; every getChannel call compares it with channel_id.
     */
    private transient Long channel__resolvedKey;

    public FilmMain() {
    }

    public FilmMain(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order, from id to update_time. Many neighbouring
     * parameters are Strings, so swapping two of them still compiles and puts values in the wrong
     * fields.
     */
    public FilmMain(Long id, String film_id, String url, Long stage_count, String region, String issue_time, String issue_state, String state, String director, String name, String source, String quality, Double score, Long channel_id, String roundup, String detail, String imageurl, String screenshot, String language, String film_length, String format, String dpi, String file_size, String alias, String award, String subtitle, Long playcount, Integer source_flag, java.util.Date create_time, java.util.Date update_time) {
        this.id = id;
        this.film_id = film_id;
        this.url = url;
        this.stage_count = stage_count;
        this.region = region;
        this.issue_time = issue_time;
        this.issue_state = issue_state;
        this.state = state;
        this.director = director;
        this.name = name;
        this.source = source;
        this.quality = quality;
        this.score = score;
        this.channel_id = channel_id;
        this.roundup = roundup;
        this.detail = detail;
        this.imageurl = imageurl;
        this.screenshot = screenshot;
        this.language = language;
        this.film_length = film_length;
        this.format = format;
        this.dpi = dpi;
        this.file_size = file_size;
        this.alias = alias;
        this.award = award;
        this.subtitle = subtitle;
        this.playcount = playcount;
        this.source_flag = source_flag;
        this.create_time = create_time;
        this.update_time = update_time;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Keeps the session for resolving channel and the FilmMainDao for the active calls; null
        // clears both, which detaches the entity.
        myDao = daoSession != null ? daoSession.getFilmMainDao() : null;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getStage_count() {
        return stage_count;
    }

    public void setStage_count(Long stage_count) {
        this.stage_count = stage_count;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(String issue_time) {
        this.issue_time = issue_time;
    }

    public String getIssue_state() {
        return issue_state;
    }

    public void setIssue_state(String issue_state) {
        this.issue_state = issue_state;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public Long getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(Long channel_id) {
        this.channel_id = channel_id;
    }

    public String getRoundup() {
        return roundup;
    }

    public void setRoundup(String roundup) {
        this.roundup = roundup;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFilm_length() {
        return film_length;
    }

    public void setFilm_length(String film_length) {
        this.film_length = film_length;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Long getPlaycount() {
        return playcount;
    }

    public void setPlaycount(Long playcount) {
        this.playcount = playcount;
    }

    public Integer getSource_flag() {
        return source_flag;
    }

    public void setSource_flag(Integer source_flag) {
        this.source_flag = source_flag;
    }

    public java.util.Date getCreate_time() {
        return create_time;
    }

    public void setCreate_time(java.util.Date create_time) {
        this.create_time = create_time;
    }

    public java.util.Date getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(java.util.Date update_time) {
        this.update_time = update_time;
    }

    /** To-one relationship, resolved on first access. */
    public Channel getChannel() {
        Long __key = this.channel_id;
        // Reloads on first access, after channel_id changed, or while both are null, in which case
        // every call queries and needs a session. Example: with cached key 1 and channel_id now 6,
        // channel 6 is loaded and cached under 6.
        if (channel__resolvedKey == null || !channel__resolvedKey.equals(__key)) {
            __throwIfDetached();
            ChannelDao targetDao = daoSession.getChannelDao();
            Channel channelNew = targetDao.load(__key);
            // The load runs unlocked; the lock only makes channel and its key change together for
            // other threads.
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
            // A null channel clears channel_id, and a channel whose own id is still null also
            // leaves channel_id null.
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
        // The setters change only this object; the row reflects those changes after this call
        // writes the entity back.
        myDao.update(this);
    }

    /**
    * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
    * Entity must attached to an entity context.
    */
    public void refresh() {
        __throwIfDetached();
        // Reloads the stored row into this object, overwriting any setter changes not yet written
        // with update.
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
