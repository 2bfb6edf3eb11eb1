/*
 * Maps SearchHistory objects to the search_history table through greenDAO's AbstractDao, with four
 * columns: the _id key, SEARCH_WORDS text, SEARCH_TIMES integer and SEARCH_TIME text. The
 * Properties ordinals give each column's cursor offset, and each bind index is one higher. So
 * createTable, Properties, both bindValues methods and both readEntity methods must list the
 * columns in the same order. After an insert, updateKeyAfterInsert writes the generated row id
 * back into the entity.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.SearchHistory;

/** 
 * DAO for table "search_history".
*/
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    /**
     * The table name is lower-case, unlike the entity class, and the DDL below repeats the same
     * literal.
     */
    public static final String TABLENAME = "search_history";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the key property over the _id column; its ordinal 0 is the offset readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Search_words = new Property(1, String.class, "search_words", false, "SEARCH_WORDS");
        public final static Property Search_times = new Property(2, Integer.class, "search_times", false, "SEARCH_TIMES");
        /**
         * The column is stored as TEXT, not INTEGER, so queries built on this property compare and
         * sort its values as strings.
         */
        public final static Property Search_time = new Property(3, String.class, "search_time", false, "SEARCH_TIME");
    }

    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it equals the rowid and ids are not reused
        // after deletes; the other three columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"search_history\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SEARCH_WORDS\" TEXT," + // 1: search_words
                "\"SEARCH_TIMES\" INTEGER," + // 2: search_times
                "\"SEARCH_TIME\" TEXT);"); // 3: search_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"search_history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Clears bindings left on this reused statement by the previous entity, so that null
        // fields end up NULL rather than keeping old values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_words = entity.getSearch_words();
        if (search_words != null) {
            stmt.bindString(2, search_words);
        }
 
        Integer search_times = entity.getSearch_times();
        if (search_times != null) {
            // search_times is an Integer that bindLong widens, so 3 binds as 3L into the INTEGER
            // column.
            stmt.bindLong(3, search_times);
        }
 
        String search_time = entity.getSearch_time();
        if (search_time != null) {
            stmt.bindString(4, search_time);
        }
    }

    /**
     * This mirrors the method above for the raw SQLiteStatement, and the two must bind the same
     * indices.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String search_words = entity.getSearch_words();
        if (search_words != null) {
            stmt.bindString(2, search_words);
        }
 
        Integer search_times = entity.getSearch_times();
        if (search_times != null) {
            stmt.bindLong(3, search_times);
        }
 
        String search_time = entity.getSearch_time();
        if (search_time != null) {
            stmt.bindString(4, search_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: offset + 0 is id, + 1 SEARCH_WORDS, + 2 SEARCH_TIMES and
        // + 3 SEARCH_TIME. Any NULL column becomes a null field.
        SearchHistory entity = new SearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // search_words
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // search_times
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // search_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Refreshes an existing instance in place from the same four columns, writing null for any
        // NULL column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSearch_words(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearch_times(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSearch_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // The insert's rowid is the new _id; it is stored on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SearchHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        // This dereferences entity, so a null argument throws, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
