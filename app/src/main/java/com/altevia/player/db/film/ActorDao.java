/*
 * Maps Actor objects to rows of the "actor" table and back, for greenDAO's AbstractDao. Inserts
 * and updates go through bindValues, which writes fields into 1-based statement slots. Loads go
 * through readKey and readEntity, which read cursor columns starting at a given offset. The offset
 * lets the same code read actor columns at 0 or after another table's columns in a join, as
 * FilmActorDao does. The column order ID, NAME, MEMO must agree in createTable, Properties and
 * every bind and read method.
 */
package com.altevia.player.db.film;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.film.bean.Actor;

/** 
 * DAO for table "actor".
*/
public class ActorDao extends AbstractDao<Actor, Long> {

    public static final String TABLENAME = "actor";

    /**
     * Properties of entity Actor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal in cursor reads and one less than its bind
         * slot: Id 0 goes to slot 1, Name 1 to slot 2, Memo 2 to slot 3. The true flag marks Id as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Memo = new Property(2, String.class, "memo", false, "MEMO");
    }

    public ActorDao(DaoConfig config) {
        super(config);
    }
    
    public ActorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"actor\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"MEMO\" TEXT);"); // 2: memo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"actor\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Actor entity) {
        // Clearing first makes every null field below end up as NULL, instead of keeping the value
        // bound for the previous entity when the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite's AUTOINCREMENT picks the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(3, memo);
        }
    }

    /**
     * Does the same binding for a raw SQLiteStatement; both variants must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Actor entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(3, memo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL key column yields null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Actor readEntity(Cursor cursor, int offset) {
        Actor entity = new Actor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // memo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Actor entity, int offset) {
        // Refreshes an existing instance in place, reading the same columns at the same offsets as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMemo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Actor entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, so SQLite's row id after the insert is the new id; writing
        // it back lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Actor entity) {
        // getKey accepts a null entity, while hasKey below dereferences its argument and so needs
        // a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Actor entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refresh loaded instances through the setters.
        return true;
    }
    
}
