/*
 * Maps Recommend entities to the recommend table through greenDAO's AbstractDao, with a Long ID
 * that SQLite assigns on insert and updateKeyAfterInsert copies back. Each row points at up to
 * three other tables: REAL_FILM_ID at film_main, CHANNEL_ID at channel and FILM_CATEGORY at
 * category. The deep-load methods fetch a recommend row together with all three in one LEFT JOIN
 * query and cut each result row into four entities by column offset. Properties ordinals,
 * createTable column order, bind indexes and cursor offsets all follow the same twelve-column
 * sequence, and the deep methods need the DaoSession from the two-argument constructor to reach
 * the other DAOs.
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

import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmMain;

import com.altevia.player.db.film.bean.Recommend;

/** 
 * DAO for table "recommend".
*/
public class RecommendDao extends AbstractDao<Recommend, Long> {

    public static final String TABLENAME = "recommend";

    /**
     * Properties of entity Recommend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 are the cursor offsets read in readEntity; bind indexes are one higher,
         * so WEIGHT at ordinal 9 binds at index 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Kind = new Property(1, String.class, "kind", false, "KIND");
        /**
         * FILM_ID is TEXT and takes no part in the joins; the film_main join uses the INTEGER
         * REAL_FILM_ID.
         */
        public final static Property Film_id = new Property(2, String.class, "film_id", false, "FILM_ID");
        public final static Property Film_category = new Property(3, Long.class, "film_category", false, "FILM_CATEGORY");
        public final static Property Real_film_id = new Property(4, Long.class, "real_film_id", false, "REAL_FILM_ID");
        public final static Property Channel_id = new Property(5, Long.class, "channel_id", false, "CHANNEL_ID");
        public final static Property Caption = new Property(6, String.class, "caption", false, "CAPTION");
        public final static Property Banner_image = new Property(7, String.class, "banner_image", false, "BANNER_IMAGE");
        public final static Property Subtitle = new Property(8, String.class, "subtitle", false, "SUBTITLE");
        public final static Property Weight = new Property(9, Integer.class, "weight", false, "WEIGHT");
        public final static Property Reserve1 = new Property(10, Integer.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(11, Integer.class, "reserve2", false, "RESERVE2");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;

    public RecommendDao(DaoConfig config) {
        super(config);
    }
    
    public RecommendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor indexes in readEntity; AUTOINCREMENT makes SQLite
        // hand out a new ID for a null id on insert and not reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"recommend\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KIND\" TEXT," + // 1: kind
                "\"FILM_ID\" TEXT," + // 2: film_id
                "\"FILM_CATEGORY\" INTEGER," + // 3: film_category
                "\"REAL_FILM_ID\" INTEGER," + // 4: real_film_id
                "\"CHANNEL_ID\" INTEGER," + // 5: channel_id
                "\"CAPTION\" TEXT," + // 6: caption
                "\"BANNER_IMAGE\" TEXT," + // 7: banner_image
                "\"SUBTITLE\" TEXT," + // 8: subtitle
                "\"WEIGHT\" INTEGER," + // 9: weight
                "\"RESERVE1\" INTEGER," + // 10: reserve1
                "\"RESERVE2\" INTEGER);"); // 11: reserve2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recommend\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Recommend entity) {
        // Statements are reused, so bindings are cleared first; each null field below is left
        // unbound and stored as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL so that SQLite assigns the ID on insert.
            stmt.bindLong(1, id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(3, film_id);
        }
 
        Long film_category = entity.getFilm_category();
        if (film_category != null) {
            stmt.bindLong(4, film_category);
        }
 
        Long real_film_id = entity.getReal_film_id();
        if (real_film_id != null) {
            stmt.bindLong(5, real_film_id);
        }
 
        Long channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindLong(6, channel_id);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(7, caption);
        }
 
        String banner_image = entity.getBanner_image();
        if (banner_image != null) {
            stmt.bindString(8, banner_image);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(9, subtitle);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            // Integer fields such as weight are widened to long for binding and read back with
            // getInt.
            stmt.bindLong(10, weight);
        }
 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(11, reserve1);
        }
 
        Integer reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(12, reserve2);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload on the Android statement type; both must keep
     * identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Recommend entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(2, kind);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(3, film_id);
        }
 
        Long film_category = entity.getFilm_category();
        if (film_category != null) {
            stmt.bindLong(4, film_category);
        }
 
        Long real_film_id = entity.getReal_film_id();
        if (real_film_id != null) {
            stmt.bindLong(5, real_film_id);
        }
 
        Long channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindLong(6, channel_id);
        }
 
        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(7, caption);
        }
 
        String banner_image = entity.getBanner_image();
        if (banner_image != null) {
            stmt.bindString(8, banner_image);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(9, subtitle);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(10, weight);
        }
 
        Integer reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(11, reserve1);
        }
 
        Integer reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindLong(12, reserve2);
        }
    }

    @Override
    protected final void attachEntity(Recommend entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after the base class attaches it; with the one-argument
        // constructor this is null.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column so the identity scope can find a cached entity before the full
        // row is parsed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Recommend readEntity(Cursor cursor, int offset) {
        // In a deep load offset is 0 for the recommend block, which always comes first in the
        // joined row.
        Recommend entity = new Recommend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // kind
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // film_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // film_category
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // real_film_id
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // channel_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // caption
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // banner_image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // subtitle
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // weight
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // reserve1
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // reserve2
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Recommend entity, int offset) {
        // Overwrites every field of an existing instance; a NULL column clears the field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKind(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilm_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilm_category(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setReal_film_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setChannel_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setCaption(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBanner_image(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubtitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setReserve1(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setReserve2(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Recommend entity, long rowId) {
        // ID is the SQLite row id, so an insert returning row id 40 sets the entity's id to 40 and
        // 40 is used as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Recommend entity) {
        // Null-safe, unlike hasKey, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Recommend entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue update statements for changed entities.
        return true;
    }
    
    /**
     * Built once on first use and cached, since the four column lists are fixed.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Column blocks go T, T0, T1, T2 in the same order as the joins below and the offsets
            // in loadCurrentDeep; reordering one place shifts every later offset.
            SqlUtils.appendColumns(builder, "T0", daoSession.getFilmMainDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getChannelDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T2", daoSession.getCategoryDao().getAllColumns());
            builder.append(" FROM recommend T");
            // Each LEFT JOIN is independent, so a missing channel or category leaves NULLs in that
            // block without dropping the recommend row or its film.
            builder.append(" LEFT JOIN film_main T0 ON T.\"REAL_FILM_ID\"=T0.\"ID\"");
            builder.append(" LEFT JOIN channel T1 ON T.\"CHANNEL_ID\"=T1.\"ID\"");
            builder.append(" LEFT JOIN category T2 ON T.\"FILM_CATEGORY\"=T2.\"ID\"");
            // The trailing space lets loadDeep and queryDeep append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Recommend loadCurrentDeep(Cursor cursor, boolean lock) {
        Recommend entity = loadCurrent(cursor, 0, lock);
        // Joined columns start after recommend's 12, so FilmMain is read from offset 12; each
        // later block starts after the previous DAO's full column count.
        int offset = getAllColumns().length;

        // If the join found no film_main row the T0 ID is NULL and greenDAO yields null, so the
        // recommend gets no FilmMain.
        FilmMain filmMain = loadCurrentOther(daoSession.getFilmMainDao(), cursor, offset);
        entity.setFilmMain(filmMain);
        // Advance past all film_main columns even when filmMain came back null, because the NULL
        // columns are still in the row.
        offset += daoSession.getFilmMainDao().getAllColumns().length;

        Channel channel = loadCurrentOther(daoSession.getChannelDao(), cursor, offset);
        entity.setChannel(channel);
        offset += daoSession.getChannelDao().getAllColumns().length;

        // Category is the last block, so no further offset step is needed.
        Category category = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
        entity.setCategory(category);

        return entity;    
    }

    public Recommend loadDeep(Long key) {
        // Throws unless there is exactly one primary key column, since the key is bound as a
        // single argument.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary key column, filled by the
        // key string below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row is reported with an exception that includes the
            // count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true makes loadCurrentDeep take the identity scope lock itself, as nothing else
            // holds it here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on the null return, the exception and the normal return alike.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<Recommend> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sized to the row count so the list does not grow while filling.
        List<Recommend> list = new ArrayList<Recommend>(count);
        
        // An empty cursor skips locking and returns the empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock for the whole batch, with room reserved for count entries; each row is
                // then loaded with lock false because the lock is already held.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocking in finally keeps a failing row from leaving the identity scope
                    // locked.
                    identityScope.unlock();
                }
            }
        }
        // The cursor stays open here; loadDeepAllAndCloseCursor closes it.
        return list;
    }
    
    protected List<Recommend> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Recommend> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim, so it must start with its own keyword, and columns need the
        // T, T0, T1 or T2 alias because all four tables have an ID column; for example WHERE
        // T."CHANNEL_ID"=? with argument "3".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
