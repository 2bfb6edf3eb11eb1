/*
 * Maps FilmStage entities to rows of the film_stage SQLite table through greenDAO's AbstractDao,
 * with a Long ID key that SQLite assigns on insert. The base class calls bindValues to fill insert
 * and update statements, readKey and readEntity to turn cursor rows back into entities, and
 * updateKeyAfterInsert to copy the new row id onto the entity. The deep-load methods build one
 * SELECT that LEFT JOINs film_main on REAL_FILM_ID, then split each result row: the first block of
 * columns becomes the FilmStage and the rest becomes its FilmMain. Properties ordinals,
 * createTable column order, bind indexes and cursor offsets all follow the same sequence and must
 * change together, and the deep methods need the DaoSession passed to the two-argument
 * constructor.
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

import com.altevia.player.db.film.bean.FilmMain;

import com.altevia.player.db.film.bean.FilmStage;

/** 
 * DAO for table "film_stage".
*/
public class FilmStageDao extends AbstractDao<FilmStage, Long> {

    public static final String TABLENAME = "film_stage";

    /**
     * Properties of entity FilmStage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 8 are the positions used as cursor offsets in readEntity and, plus one, as
         * bind indexes in bindValues; the boolean marks ID as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Real_film_id = new Property(2, Long.class, "real_film_id", false, "REAL_FILM_ID");
        public final static Property Stage_index = new Property(3, Long.class, "stage_index", false, "STAGE_INDEX");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Imageurl = new Property(7, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Issue_time = new Property(8, String.class, "issue_time", false, "ISSUE_TIME");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * read it, so deep loading needs a DAO built with a session.
     */
    private DaoSession daoSession;

    public FilmStageDao(DaoConfig config) {
        super(config);
    }
    
    public FilmStageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor indexes read back in readEntity; ID is AUTOINCREMENT,
        // so a null id on insert gets a fresh row id that SQLite does not reuse from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"film_stage\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"REAL_FILM_ID\" INTEGER," + // 2: real_film_id
                "\"STAGE_INDEX\" INTEGER," + // 3: stage_index
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"STATE\" TEXT," + // 5: state
                "\"URL\" TEXT," + // 6: url
                "\"IMAGEURL\" TEXT," + // 7: imageurl
                "\"ISSUE_TIME\" TEXT);"); // 8: issue_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"film_stage\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilmStage entity) {
        // Statements are reused across entities, so bindings are cleared first; any null field
        // below is then left unbound and goes in as SQL NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite assign the ID on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long real_film_id = entity.getReal_film_id();
        if (real_film_id != null) {
            stmt.bindLong(3, real_film_id);
        }
 
        Long stage_index = entity.getStage_index();
        if (stage_index != null) {
            stmt.bindLong(4, stage_index);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(6, state);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String issue_time = entity.getIssue_time();
        if (issue_time != null) {
            stmt.bindString(9, issue_time);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but on the Android statement type; the two
     * must stay in step, index for index.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FilmStage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long real_film_id = entity.getReal_film_id();
        if (real_film_id != null) {
            stmt.bindLong(3, real_film_id);
        }
 
        Long stage_index = entity.getStage_index();
        if (stage_index != null) {
            stmt.bindLong(4, stage_index);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(6, state);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String issue_time = entity.getIssue_time();
        if (issue_time != null) {
            stmt.bindString(9, issue_time);
        }
    }

    @Override
    protected final void attachEntity(FilmStage entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after the base class has attached it; with the
        // one-argument constructor the field is null and null is passed.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column so the identity scope can look up a cached entity before the
        // rest of the row is parsed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilmStage readEntity(Cursor cursor, int offset) {
        // offset lets the same reader pick this entity's columns out of a wider joined row; for a
        // plain select, and for the stage part of a deep select, it is 0.
        FilmStage entity = new FilmStage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // real_film_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // stage_index
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // state
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageurl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // issue_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilmStage entity, int offset) {
        // Overwrites every field of an existing instance in place, so a NULL column clears the
        // field rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReal_film_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStage_index(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageurl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIssue_time(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FilmStage entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so it is the SQLite row id; an insert that returns 12 sets
        // the entity's id to 12 and 12 becomes its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilmStage entity) {
        // Null-safe, unlike hasKey, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilmStage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write changed fields back with update statements.
        return true;
    }
    
    /**
     * Built once on first use and cached, since both DAOs' column lists are fixed.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Own columns come first under alias T, then film_main's under T0; loadCurrentDeep
            // relies on this order to split the row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFilmMainDao().getAllColumns());
            builder.append(" FROM film_stage T");
            // LEFT JOIN keeps stages whose REAL_FILM_ID is null or matches no film_main row; those
            // rows carry NULL in every T0 column.
            builder.append(" LEFT JOIN film_main T0 ON T.\"REAL_FILM_ID\"=T0.\"ID\"");
            // The trailing space lets callers append a WHERE clause directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected FilmStage loadCurrentDeep(Cursor cursor, boolean lock) {
        FilmStage entity = loadCurrent(cursor, 0, lock);
        // The FilmMain columns start right after this DAO's 9 columns, so offset is 9.
        int offset = getAllColumns().length;

        // When the join found no row the T0 ID is NULL and greenDAO yields null here, leaving the
        // stage with no FilmMain.
        FilmMain filmMain = loadCurrentOther(daoSession.getFilmMainDao(), cursor, offset);
        entity.setFilmMain(filmMain);

        return entity;    
    }

    public FilmStage loadDeep(Long key) {
        // Throws unless the table has exactly one primary key column, since the key is bound as a
        // single argument.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a ? placeholder on T's primary key column, filled by the
        // one-element argument array below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row means no stage with that id and gives null; more than one row is reported
            // with an exception that carries the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true makes loadCurrentDeep take the identity scope lock itself, since no caller
            // holds it for a single row.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ImageTO objects. */
    public List<FilmStage> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Capacity is the row count, so the list does not grow while filling.
        List<FilmStage> list = new ArrayList<FilmStage>(count);
        
        // An empty cursor skips the locking and returns the empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope lock is taken once for the whole batch and reserveRoom sizes the scope
                // for count entries, which is why each row below is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocking in finally keeps a failure on one row from leaving the identity
                    // scope locked.
                    identityScope.unlock();
                }
            }
        }
        // The cursor is left open; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<FilmStage> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FilmStage> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the joined SELECT, so it must begin with its own
        // keyword and qualify columns with T or T0, since both tables have an ID column; for
        // example WHERE T."REAL_FILM_ID"=? with argument "5".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
