/*
 * Maps FilmCategory rows of the film_category table to objects for greenDAO's AbstractDao, keyed
 * by the Long ID column. Writes go through bindValues, which puts entity fields into statement
 * slots 1 to 3. Reads go through readKey and readEntity, which take cursor columns starting at a
 * given offset, and both directions use the column order fixed by Properties and createTable. The
 * deep-load methods add a LEFT JOIN to the category table, so each cursor row holds the
 * FilmCategory columns followed by the Category columns, and loadCurrentDeep splits them by
 * offset. The daoSession field, set only by the two-argument constructor, supplies the CategoryDao
 * for that join and is handed to every attached entity.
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

import com.altevia.player.db.film.bean.FilmCategory;

/** 
 * DAO for table "film_category".
*/
public class FilmCategoryDao extends AbstractDao<FilmCategory, Long> {

    /**
     * The same literal is repeated in createTable, dropTable and getSelectDeep, so a rename must
     * touch all four places.
     */
    public static final String TABLENAME = "film_category";

    /**
     * Properties of entity FilmCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal equals the cursor offset used in readEntity and is one less than the
         * statement index used in bindValues: Film_id has ordinal 1, is read at offset + 1 and is
         * bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Film_id = new Property(1, String.class, "film_id", false, "FILM_ID");
        public final static Property Category_id = new Property(2, Long.class, "category_id", false, "CATEGORY_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and getSelectDeep and loadCurrentDeep
     * dereference it, so the deep-load methods need the two-argument constructor.
     */
    private DaoSession daoSession;

    public FilmCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public FilmCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "film_category"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid that updateKeyAfterInsert
        // copies back. CATEGORY_ID has no foreign-key constraint and may name a category that does
        // not exist, which the deep join then reads as all-NULL Category columns.
        db.execSQL("CREATE TABLE " + constraint + "\"film_category\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" TEXT," + // 1: film_id
                "\"CATEGORY_ID\" INTEGER);"); // 2: category_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"film_category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilmCategory entity) {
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
            stmt.bindString(2, film_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilmCategory entity) {
        // Binds the same three slots in the same order as the DatabaseStatement overload; both
        // must change together when a column is added.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        Long category_id = entity.getCategory_id();
        if (category_id != null) {
            stmt.bindLong(3, category_id);
        }
    }

    @Override
    protected final void attachEntity(FilmCategory entity) {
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
    public FilmCategory readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id at offset, film_id at offset + 1,
        // category_id at offset + 2. In a deep row these columns start at offset 0.
        FilmCategory entity = new FilmCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // category_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilmCategory entity, int offset) {
        // Refills an existing instance with the same column-to-field mapping as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FilmCategory entity, long rowId) {
        // The rowid returned by the insert, for example 7, becomes the entity's id and is also
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilmCategory entity) {
        // A null entity gives a null key here, while hasKey dereferences its argument and throws
        // NullPointerException for null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilmCategory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Holds the SELECT prefix of the join, built on first use by getSelectDeep and reused
     * afterwards.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // FilmCategory columns aliased T come first and Category columns aliased T0 follow;
            // loadCurrentDeep depends on this order. The trailing space lets callers append a
            // clause directly.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getCategoryDao().getAllColumns());
            builder.append(" FROM film_category T");
            builder.append(" LEFT JOIN category T0 ON T.\"CATEGORY_ID\"=T0.\"ID\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected FilmCategory loadCurrentDeep(Cursor cursor, boolean lock) {
        // Here offset is 3 because film_category has three columns, so the Category columns start
        // at cursor index 3. When the LEFT JOIN finds no category, those columns are all NULL.
        FilmCategory entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Category category = loadCurrentOther(daoSession.getCategoryDao(), cursor, offset);
        entity.setCategory(category);

        return entity;    
    }

    public FilmCategory loadDeep(Long key) {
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
    public List<FilmCategory> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list without touching the identity scope. The cursor is
        // not closed here.
        int count = cursor.getCount();
        List<FilmCategory> list = new ArrayList<FilmCategory>(count);
        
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
    
    protected List<FilmCategory> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether loading returns or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FilmCategory> queryDeep(String where, String... selectionArg) {
        // where is appended straight after the join and its trailing space, so it must carry its
        // own keyword, for example WHERE T."CATEGORY_ID"=?. Columns should be qualified with T or
        // T0 because both tables have an ID column.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
