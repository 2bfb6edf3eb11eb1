/*
 * Maps MyFavorite objects to rows of the MyFavorite SQLite table and back, through greenDAO's
 * AbstractDao. The column order is fixed once by the Properties ordinals and repeated everywhere
 * else: ordinal n is cursor offset n in the readers and bind index n + 1 in both binders. So the
 * thirteen columns must stay in the same order in createTable, Properties, both bindValues methods
 * and both readEntity methods. Writes go entity to bindValues to statement, and reads go cursor to
 * readKey or readEntity to entity. After an insert, the generated row id comes back into the
 * entity through updateKeyAfterInsert.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.MyFavorite;

/** 
 * DAO for table "MyFavorite".
*/
public class MyFavoriteDao extends AbstractDao<MyFavorite, Long> {

    /**
     * This is the same name the DDL below writes as a literal, so changing it here alone does not
     * change the table those statements create or drop.
     */
    public static final String TABLENAME = "MyFavorite";

    /**
     * Properties of entity MyFavorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true makes id the key property, and its column is _id rather than
         * ID, matching the primary key declared in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each Property gives ordinal, Java type, field name, key flag and column name. The
         * ordinal must equal the column's position in createTable; for example Film_id's 2 makes
         * it the third column, bound at index 3.
         */
        public final static Property Film_auto_id = new Property(1, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        public final static Property Film_id = new Property(2, String.class, "film_id", false, "FILM_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Play_stage_id = new Property(4, Long.class, "play_stage_id", false, "PLAY_STAGE_ID");
        /**
         * This property is Integer-typed, so readEntity reads it with getInt and the binders widen
         * it to long for bindLong.
         */
        public final static Property Film_group_flag = new Property(5, Integer.class, "film_group_flag", false, "FILM_GROUP_FLAG");
        public final static Property Init_url = new Property(6, String.class, "init_url", false, "INIT_URL");
        public final static Property Imageurl = new Property(7, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Source = new Property(8, String.class, "source", false, "SOURCE");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Create_time = new Property(10, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Reserve1 = new Property(11, Long.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(12, String.class, "reserve2", false, "RESERVE2");
    }

    /**
     * Builds the DAO without a session; the other constructor also hands the owning DaoSession to
     * the base class.
     */
    public MyFavoriteDao(DaoConfig config) {
        super(config);
    }
    
    public MyFavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and AUTOINCREMENT keeps the
        // ids of deleted rows from being handed out again. Every other column is nullable and has
        // no default.
        db.execSQL("CREATE TABLE " + constraint + "\"MyFavorite\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_AUTO_ID\" INTEGER," + // 1: film_auto_id
                "\"FILM_ID\" TEXT," + // 2: film_id
                "\"NAME\" TEXT," + // 3: name
                "\"PLAY_STAGE_ID\" INTEGER," + // 4: play_stage_id
                "\"FILM_GROUP_FLAG\" INTEGER," + // 5: film_group_flag
                "\"INIT_URL\" TEXT," + // 6: init_url
                "\"IMAGEURL\" TEXT," + // 7: imageurl
                "\"SOURCE\" TEXT," + // 8: source
                "\"STATUS\" INTEGER," + // 9: status
                "\"CREATE_TIME\" INTEGER," + // 10: create_time
                "\"RESERVE1\" INTEGER," + // 11: reserve1
                "\"RESERVE2\" TEXT);"); // 12: reserve2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MyFavorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyFavorite entity) {
        // Statements are reused from one entity to the next, and SQLite keeps bindings until they
        // are cleared. Without this step, a null field would carry over the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, and inserting NULL into the INTEGER PRIMARY KEY
        // column makes SQLite generate the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(2, film_auto_id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(3, film_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Long play_stage_id = entity.getPlay_stage_id();
        if (play_stage_id != null) {
            stmt.bindLong(5, play_stage_id);
        }
 
        // The Integer widens to long for bindLong, so a flag of 1 binds as 1L into the INTEGER
        // column.
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(6, film_group_flag);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(7, init_url);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(11, create_time);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(12, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(13, reserve2);
        }
    }

    /**
     * These are the same bindings against the raw Android SQLiteStatement. The base class calls
     * whichever variant matches the statement it holds, so any column change must be made
     * identically in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyFavorite entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(2, film_auto_id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(3, film_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Long play_stage_id = entity.getPlay_stage_id();
        if (play_stage_id != null) {
            stmt.bindLong(5, play_stage_id);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(6, film_group_flag);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(7, init_url);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(8, imageurl);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(9, source);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(11, create_time);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(12, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(13, reserve2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0. A NULL _id gives null
        // rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MyFavorite readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: 0 for a plain query, higher when
        // they follow other columns. Constructor arguments go in Properties order, so with offset
        // 0, column 5 lands in film_group_flag.
        MyFavorite entity = new MyFavorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // film_auto_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // film_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // play_stage_id
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // film_group_flag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // init_url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageurl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // source
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // create_time
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // reserve1
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // reserve2
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MyFavorite entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null for each NULL
        // column, so no stale value from an earlier read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_auto_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFilm_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlay_stage_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFilm_group_flag(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setInit_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageurl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSource(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCreate_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setReserve1(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setReserve2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MyFavorite entity, long rowId) {
        // Because _id aliases rowid, the rowid returned by the insert is the new id; an insert
        // that returns 42 sets the entity's id to 42 and returns 42 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MyFavorite entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyFavorite entity) {
        // Unlike getKey, this dereferences entity, so callers must pass a non-null entity; false
        // means the entity carries no id yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
