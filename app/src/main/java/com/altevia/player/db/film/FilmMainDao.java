/*
 * Maps FilmMain rows of the film_main table, thirty columns keyed by the Long ID, to objects for
 * greenDAO's AbstractDao. bindValues writes entity fields into statement slots 1 to 30 and
 * readEntity reads them back from cursor columns at a given offset, both in the order fixed by
 * Properties and createTable. Dates travel as epoch milliseconds. The deep-load methods LEFT JOIN
 * the channel table on CHANNEL_ID, so each row holds the FilmMain columns followed by the Channel
 * columns, which loadCurrentDeep splits by offset. _queryFilmCategory_FilmMainList builds a
 * film_id lookup once and uses a per-thread copy on each call; the daoSession from the
 * two-argument constructor supplies the ChannelDao and is handed to every attached entity.
 */
package com.altevia.player.db.film;

import java.util.List;
import java.util.ArrayList;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import com.altevia.player.db.film.bean.Channel;

import com.altevia.player.db.film.bean.FilmMain;

/** 
 * DAO for table "film_main".
*/
public class FilmMainDao extends AbstractDao<FilmMain, Long> {

    /**
     * The same literal is repeated in createTable, dropTable and getSelectDeep, so a rename must
     * touch all four places.
     */
    public static final String TABLENAME = "film_main";

    /**
     * Properties of entity FilmMain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal equals the cursor offset in readEntity and is one less than the statement
         * index in bindValues: Score has ordinal 12, is read at offset + 12 and is bound at index
         * 13, and Update_time has ordinal 29 and is bound at 30.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Film_id = new Property(1, String.class, "film_id", false, "FILM_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Stage_count = new Property(3, Long.class, "stage_count", false, "STAGE_COUNT");
        public final static Property Region = new Property(4, String.class, "region", false, "REGION");
        public final static Property Issue_time = new Property(5, String.class, "issue_time", false, "ISSUE_TIME");
        public final static Property Issue_state = new Property(6, String.class, "issue_state", false, "ISSUE_STATE");
        public final static Property State = new Property(7, String.class, "state", false, "STATE");
        public final static Property Director = new Property(8, String.class, "director", false, "DIRECTOR");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Source = new Property(10, String.class, "source", false, "SOURCE");
        public final static Property Quality = new Property(11, String.class, "quality", false, "QUALITY");
        /**
         * Score is the only Double property; it maps to the REAL column and moves through
         * bindDouble and getDouble.
         */
        public final static Property Score = new Property(12, Double.class, "score", false, "SCORE");
        public final static Property Channel_id = new Property(13, Long.class, "channel_id", false, "CHANNEL_ID");
        public final static Property Roundup = new Property(14, String.class, "roundup", false, "ROUNDUP");
        public final static Property Detail = new Property(15, String.class, "detail", false, "DETAIL");
        public final static Property Imageurl = new Property(16, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Screenshot = new Property(17, String.class, "screenshot", false, "SCREENSHOT");
        public final static Property Language = new Property(18, String.class, "language", false, "LANGUAGE");
        public final static Property Film_length = new Property(19, String.class, "film_length", false, "FILM_LENGTH");
        public final static Property Format = new Property(20, String.class, "format", false, "FORMAT");
        public final static Property Dpi = new Property(21, String.class, "dpi", false, "DPI");
        public final static Property File_size = new Property(22, String.class, "file_size", false, "FILE_SIZE");
        public final static Property Alias = new Property(23, String.class, "alias", false, "ALIAS");
        public final static Property Award = new Property(24, String.class, "award", false, "AWARD");
        public final static Property Subtitle = new Property(25, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Playcount = new Property(26, Long.class, "playcount", false, "PLAYCOUNT");
        /**
         * Source_flag is an Integer in Java but lives in an INTEGER column. It is written with
         * bindLong and read back with getInt.
         */
        public final static Property Source_flag = new Property(27, Integer.class, "source_flag", false, "SOURCE_FLAG");
        /**
         * SQLite has no date column type, so both Date properties are stored as INTEGER epoch
         * milliseconds.
         */
        public final static Property Create_time = new Property(28, java.util.Date.class, "create_time", false, "CREATE_TIME");
        public final static Property Update_time = new Property(29, java.util.Date.class, "update_time", false, "UPDATE_TIME");
    }

    /**
     * Stays null when the one-argument constructor is used, and getSelectDeep and loadCurrentDeep
     * dereference it, so the deep-load methods need the two-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once inside the synchronized block of _queryFilmCategory_FilmMainList and then shared
     * by all threads. Each call takes its own per-thread copy before setting the parameter.
     */
    private Query<FilmMain> filmCategory_FilmMainListQuery;

    public FilmMainDao(DaoConfig config) {
        super(config);
    }
    
    public FilmMainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "film_main" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid that updateKeyAfterInsert
        // copies back. CHANNEL_ID has no foreign-key constraint, and every other column is
        // nullable, which matches the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"film_main\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" TEXT," + // 1: film_id
                "\"URL\" TEXT," + // 2: url
                "\"STAGE_COUNT\" INTEGER," + // 3: stage_count
                "\"REGION\" TEXT," + // 4: region
                "\"ISSUE_TIME\" TEXT," + // 5: issue_time
                "\"ISSUE_STATE\" TEXT," + // 6: issue_state
                "\"STATE\" TEXT," + // 7: state
                "\"DIRECTOR\" TEXT," + // 8: director
                "\"NAME\" TEXT," + // 9: name
                "\"SOURCE\" TEXT," + // 10: source
                "\"QUALITY\" TEXT," + // 11: quality
                "\"SCORE\" REAL," + // 12: score
                "\"CHANNEL_ID\" INTEGER," + // 13: channel_id
                "\"ROUNDUP\" TEXT," + // 14: roundup
                "\"DETAIL\" TEXT," + // 15: detail
                "\"IMAGEURL\" TEXT," + // 16: imageurl
                "\"SCREENSHOT\" TEXT," + // 17: screenshot
                "\"LANGUAGE\" TEXT," + // 18: language
                "\"FILM_LENGTH\" TEXT," + // 19: film_length
                "\"FORMAT\" TEXT," + // 20: format
                "\"DPI\" TEXT," + // 21: dpi
                "\"FILE_SIZE\" TEXT," + // 22: file_size
                "\"ALIAS\" TEXT," + // 23: alias
                "\"AWARD\" TEXT," + // 24: award
                "\"SUBTITLE\" TEXT," + // 25: subtitle
                "\"PLAYCOUNT\" INTEGER," + // 26: playcount
                "\"SOURCE_FLAG\" INTEGER," + // 27: source_flag
                "\"CREATE_TIME\" INTEGER," + // 28: create_time
                "\"UPDATE_TIME\" INTEGER);"); // 29: update_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"film_main\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilmMain entity) {
        // The statement can be reused for many entities; clearing first makes every field skipped
        // below reach SQLite as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            // Slot numbers run one above the Properties ordinals: film_id has ordinal 1 and goes
            // to slot 2, url has ordinal 2 and goes to slot 3, and so on up to slot 30.
            stmt.bindString(2, film_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long stage_count = entity.getStage_count();
        if (stage_count != null) {
            stmt.bindLong(4, stage_count);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(5, region);
        }
 
        String issue_time = entity.getIssue_time();
        if (issue_time != null) {
            stmt.bindString(6, issue_time);
        }
 
        String issue_state = entity.getIssue_state();
        if (issue_state != null) {
            stmt.bindString(7, issue_state);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(8, state);
        }
 
        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(9, director);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(12, quality);
        }
 
        Double score = entity.getScore();
        // bindDouble keeps the fraction, so a score of 8.5 is stored as 8.5 in the REAL column.
        if (score != null) {
            stmt.bindDouble(13, score);
        }
 
        Long channel_id = entity.getChannel_id();
        // This column is the join key in getSelectDeep; leaving it null means deep loads find no
        // channel and get all-NULL Channel columns.
        if (channel_id != null) {
            stmt.bindLong(14, channel_id);
        }
 
        String roundup = entity.getRoundup();
        if (roundup != null) {
            stmt.bindString(15, roundup);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(16, detail);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(17, imageurl);
        }
 
        String screenshot = entity.getScreenshot();
        if (screenshot != null) {
            stmt.bindString(18, screenshot);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(19, language);
        }
 
        String film_length = entity.getFilm_length();
        if (film_length != null) {
            stmt.bindString(20, film_length);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(21, format);
        }
 
        String dpi = entity.getDpi();
        if (dpi != null) {
            stmt.bindString(22, dpi);
        }
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(23, file_size);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(24, alias);
        }
 
        String award = entity.getAward();
        if (award != null) {
            stmt.bindString(25, award);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(26, subtitle);
        }
 
        Long playcount = entity.getPlaycount();
        if (playcount != null) {
            stmt.bindLong(27, playcount);
        }
 
        Integer source_flag = entity.getSource_flag();
        // The Integer is widened to long for bindLong; readEntity restores it with getInt.
        if (source_flag != null) {
            stmt.bindLong(28, source_flag);
        }
 
        java.util.Date create_time = entity.getCreate_time();
        // The Date is stored as getTime() milliseconds: a Date of 1000 ms is stored as 1000, and
        // readEntity rebuilds it with new Date(1000). A null date leaves the column NULL.
        if (create_time != null) {
            stmt.bindLong(29, create_time.getTime());
        }
 
        java.util.Date update_time = entity.getUpdate_time();
        // Same epoch-millisecond mapping as create_time, in the last slot, 30.
        if (update_time != null) {
            stmt.bindLong(30, update_time.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilmMain entity) {
        // Binds the same thirty slots in the same order as the DatabaseStatement overload. Any
        // column change must be made in both overloads, in both readEntity methods and in
        // createTable.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Long stage_count = entity.getStage_count();
        if (stage_count != null) {
            stmt.bindLong(4, stage_count);
        }
 
        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(5, region);
        }
 
        String issue_time = entity.getIssue_time();
        if (issue_time != null) {
            stmt.bindString(6, issue_time);
        }
 
        String issue_state = entity.getIssue_state();
        if (issue_state != null) {
            stmt.bindString(7, issue_state);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(8, state);
        }
 
        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(9, director);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(11, source);
        }
 
        String quality = entity.getQuality();
        if (quality != null) {
            stmt.bindString(12, quality);
        }
 
        Double score = entity.getScore();
        if (score != null) {
            // Same REAL mapping as in the other overload, so a double round-trips unchanged.
            stmt.bindDouble(13, score);
        }
 
        Long channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindLong(14, channel_id);
        }
 
        String roundup = entity.getRoundup();
        if (roundup != null) {
            stmt.bindString(15, roundup);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(16, detail);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(17, imageurl);
        }
 
        String screenshot = entity.getScreenshot();
        if (screenshot != null) {
            stmt.bindString(18, screenshot);
        }
 
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(19, language);
        }
 
        String film_length = entity.getFilm_length();
        if (film_length != null) {
            stmt.bindString(20, film_length);
        }
 
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(21, format);
        }
 
        String dpi = entity.getDpi();
        if (dpi != null) {
            stmt.bindString(22, dpi);
        }
 
        String file_size = entity.getFile_size();
        if (file_size != null) {
            stmt.bindString(23, file_size);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(24, alias);
        }
 
        String award = entity.getAward();
        if (award != null) {
            stmt.bindString(25, award);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(26, subtitle);
        }
 
        Long playcount = entity.getPlaycount();
        if (playcount != null) {
            stmt.bindLong(27, playcount);
        }
 
        Integer source_flag = entity.getSource_flag();
        if (source_flag != null) {
            // Widened to long here as in the other overload; the readers narrow it back with
            // getInt.
            stmt.bindLong(28, source_flag);
        }
 
        java.util.Date create_time = entity.getCreate_time();
        if (create_time != null) {
            // Epoch milliseconds, as in the DatabaseStatement overload, so both write paths store
            // dates the same way.
            stmt.bindLong(29, create_time.getTime());
        }
 
        java.util.Date update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(30, update_time.getTime());
        }
    }

    @Override
    protected final void attachEntity(FilmMain entity) {
        super.attachEntity(entity);
        // Runs after the superclass has attached the entity and gives the entity this DAO's
        // session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset; a NULL ID yields null rather than a
        // number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilmMain readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the thirty column offsets 0 to 29 in order. Many
        // neighbouring fields are Strings, so a shifted argument would compile and silently swap
        // values, for example region and issue_time.
        FilmMain entity = new FilmMain( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // stage_count
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // region
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // issue_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // issue_state
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // director
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // source
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // quality
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // score
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // channel_id
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // roundup
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // detail
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // imageurl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // screenshot
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // language
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // film_length
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // format
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // dpi
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // file_size
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // alias
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // award
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // subtitle
            cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26), // playcount
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // source_flag
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // create_time
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)) // update_time
        );
        // In a deep row this entity was read from offset 0, and the Channel columns follow at
        // offset 30.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilmMain entity, int offset) {
        // Refills an existing instance with the same offsets and null handling as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStage_count(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRegion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIssue_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIssue_state(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDirector(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSource(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQuality(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getDouble restores the REAL score, and NULL stays null instead of becoming 0.0.
        entity.setScore(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setChannel_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setRoundup(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDetail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setImageurl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setScreenshot(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLanguage(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFilm_length(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFormat(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDpi(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFile_size(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAlias(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAward(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSubtitle(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPlaycount(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        // Narrows the stored INTEGER back to int for the Integer field.
        entity.setSource_flag(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        // Rebuilds Dates from stored milliseconds; a NULL column stays null instead of becoming
        // the epoch.
        entity.setCreate_time(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setUpdate_time(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FilmMain entity, long rowId) {
        // The rowid returned by the insert, for example 42, becomes the entity's id and is also
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilmMain entity) {
        // A null entity gives a null key here, while hasKey dereferences its argument and throws
        // NullPointerException for null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilmMain entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "filmMainList" to-many relationship of FilmCategory. */
    public List<FilmMain> _queryFilmCategory_FilmMainList(String film_id) {
        // Locks on this DAO so that two threads calling at the same time build the shared Query
        // only once.
        synchronized (this) {
            if (filmCategory_FilmMainListQuery == null) {
                QueryBuilder<FilmMain> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot; the real value is set on each call as
                // parameter 0.
                queryBuilder.where(Properties.Film_id.eq(null));
                filmCategory_FilmMainListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own instance, so setting its parameter
        // cannot change a value another thread has just set.
        Query<FilmMain> query = filmCategory_FilmMainListQuery.forCurrentThread();
        // Matches rows whose FILM_ID equals the given string. A null film_id binds NULL, and under
        // SQL equality that matches no rows.
        query.setParameter(0, film_id);
        // Runs the query and returns every matching FilmMain; an empty list means no row has that
        // film_id.
        return query.list();
    }

    /**
     * Holds the SELECT prefix of the join, built on first use by getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // FilmMain columns aliased T come first and Channel columns aliased T0 follow;
            // loadCurrentDeep depends on this order. The trailing space lets callers append a
            // clause directly.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getChannelDao().getAllColumns());
            builder.append(" FROM film_main T");
            builder.append(" LEFT JOIN channel T0 ON T.\"CHANNEL_ID\"=T0.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected FilmMain loadCurrentDeep(Cursor cursor, boolean lock) {
        // Here offset is 30 because film_main has thirty columns, so the Channel columns start at
        // cursor index 30. When the LEFT JOIN finds no channel, those columns are all NULL.
        FilmMain entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Channel channel = loadCurrentOther(daoSession.getChannelDao(), cursor, offset);
        entity.setChannel(channel);

        return entity;    
    }

    public FilmMain loadDeep(Long key) {
        // A deep lookup by key needs exactly one primary-key column; a null key returns null
        // without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."ID"=? so the key, turned into a string, binds as the only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, more than one row throws IllegalStateException with the row
            // count, and a single row is loaded with lock true because no outer lock is held.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<FilmMain> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without touching the identity scope. The cursor is
        // not closed here; loadDeepAllAndCloseCursor does that.
        int count = cursor.getCount();
        List<FilmMain> list = new ArrayList<FilmMain>(count);
        
        if (cursor.moveToFirst()) {
            // The identity-scope lock is held for the whole loop and room is reserved for count
            // entries, which is why loadCurrentDeep is called with lock false; finally releases
            // the lock even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<FilmMain> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether loading returns or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FilmMain> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the join and its trailing space, so it must carry its
        // own keyword, for example WHERE T."FILM_ID"=?. Columns should be qualified with T or T0
        // because both tables have an ID column.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
