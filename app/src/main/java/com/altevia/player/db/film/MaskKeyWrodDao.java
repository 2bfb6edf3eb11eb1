/*
 * Maps MaskKeyWrod entities to the mask_keyword table, three columns keyed by an Integer ID.
 * greenDAO's AbstractDao drives it: bindValues fills insert and update statements from the entity,
 * readKey and readEntity rebuild entities from cursor rows, and getKey or hasKey tell the base
 * class whether an entity already has a row. It keeps no session and has no join queries, and the
 * ID is not copied back from SQLite after insert, so the key an entity has is the one its caller
 * set.
 */
package com.altevia.player.db.film;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.film.bean.MaskKeyWrod;

/** 
 * DAO for table "mask_keyword".
*/
public class MaskKeyWrodDao extends AbstractDao<MaskKeyWrod, Integer> {

    public static final String TABLENAME = "mask_keyword";

    /**
     * Properties of entity MaskKeyWrod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 double as cursor offsets and, plus one, as statement bind indexes.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
        public final static Property State = new Property(2, Integer.class, "state", false, "STATE");
    }

    public MaskKeyWrodDao(DaoConfig config) {
        super(config);
    }
    
    public MaskKeyWrodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the SQLite row id and a row
        // inserted with a null id still gets one in the table, though updateKeyAfterInsert does
        // not copy it to the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"mask_keyword\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEYWORD\" TEXT," + // 1: keyword
                "\"STATE\" INTEGER);"); // 2: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mask_keyword\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MaskKeyWrod entity) {
        // Clearing first means a null keyword or state goes in as SQL NULL rather than a value
        // left from the previous entity on this reused statement.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            // The Integer is widened to long for binding; readKey and readEntity narrow it back
            // with getInt.
            stmt.bindLong(1, id);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(3, state);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the Android statement type; indexes must match
     * it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MaskKeyWrod entity) {
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(3, state);
        }
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // A NULL ID column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }    

    @Override
    public MaskKeyWrod readEntity(Cursor cursor, int offset) {
        MaskKeyWrod entity = new MaskKeyWrod( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyword
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // state
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MaskKeyWrod entity, int offset) {
        // Refreshes an existing instance in place; a NULL column sets the field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    @Override
    protected final Integer updateKeyAfterInsert(MaskKeyWrod entity, long rowId) {
        // rowId is not used and the entity's own id is returned as its key, so an entity inserted
        // without an id keeps a null id and a null key.
        return entity.getId();
    }
    
    @Override
    public Integer getKey(MaskKeyWrod entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MaskKeyWrod entity) {
        // Dereferences entity, so a null entity throws here, whereas getKey returns null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
