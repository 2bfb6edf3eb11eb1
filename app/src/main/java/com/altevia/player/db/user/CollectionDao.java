/*
 * Maps Collection objects to rows of the collection table for greenDAO. The ordinal of each
 * Properties entry sets the statement parameter the field is bound to (ordinal + 1) and the cursor
 * index it is read from (offset + ordinal), and createTable lists the columns in that same order.
 * Inserts and updates go through bindValues and reads through readEntity; after an insert, the row
 * id that AUTOINCREMENT assigned is written back into the entity's id.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.Collection;

/** 
 * DAO for table "collection".
*/
public class CollectionDao extends AbstractDao<Collection, Long> {

    public static final String TABLENAME = "collection";

    /**
     * Properties of entity Collection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; only
         * Id is the key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Film_id = new Property(1, Long.class, "film_id", false, "FILM_ID");
        public final static Property Name = new Property(2, Long.class, "name", false, "NAME");
        public final static Property Film_stage_id = new Property(3, Long.class, "film_stage_id", false, "FILM_STAGE_ID");
        public final static Property Memo = new Property(4, String.class, "memo", false, "MEMO");
    }

    public CollectionDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on a file that already has the table;
        // with false it fails there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"collection\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" INTEGER," + // 1: film_id
                "\"NAME\" INTEGER," + // 2: name
                "\"FILM_STAGE_ID\" INTEGER," + // 3: film_stage_id
                "\"MEMO\" TEXT);"); // 4: memo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"collection\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Collection entity) {
        // Statements are reused across rows; clearing first makes every skipped null field go in
        // as SQL NULL instead of the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next
            // AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }
 
        Long film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindLong(2, film_id);
        }
 
        Long name = entity.getName();
        if (name != null) {
            stmt.bindLong(3, name);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(5, memo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Collection entity) {
        // Twin of the DatabaseStatement version for Android's SQLiteStatement; both must bind the
        // same fields at the same indexes, or writes would differ by path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindLong(2, film_id);
        }
 
        Long name = entity.getName();
        if (name != null) {
            stmt.bindLong(3, name);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(4, film_stage_id);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(5, memo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's _id column, and every other column is read
        // at offset plus its ordinal; with offset 3, for example, memo is read from index 7.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Collection readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter, so a NULL column becomes null in the entity rather
        // than whatever getLong or getString yields for NULL.
        Collection entity = new Collection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // film_stage_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // memo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Collection entity, int offset) {
        // Refills an existing object in place, as greenDAO does on refresh, column by column in
        // the same order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFilm_stage_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setMemo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Collection entity, long rowId) {
        // Writes the AUTOINCREMENT row id back so the entity can be updated or deleted by key
        // straight after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Collection entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Collection entity) {
        // A null id marks the entity as not yet stored; unlike getKey, this calls getId without a
        // null check on the entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
