/*
 * Maps PlayHistory objects to rows of the SQLite table play_history for greenDAO's AbstractDao,
 * with a Long primary key. createTable and dropTable manage the schema. The two bindValues
 * overloads copy an entity's 17 fields into statement parameters 1 to 17. readKey and the
 * readEntity methods copy cursor columns offset+0 to offset+16 back into objects, and
 * updateKeyAfterInsert stores the generated row id on the entity. Every one of these depends on
 * one shared column order: Property ordinal n is CREATE TABLE column n, bind index n+1 and cursor
 * offset n, so adding or moving a field means changing all of them together.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.user.bean.PlayHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "play_history".
*/
public class PlayHistoryDao extends AbstractDao<PlayHistory, Long> {

    /**
     * createTable and dropTable write "play_history" as their own literals rather than using this
     * constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "play_history";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument, true, marks this as the primary key, and its column is named "_id"
         * rather than following the upper-case naming of the others; each ordinal here equals the
         * cursor offset used in readEntity and is one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Film_auto_id = new Property(1, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        public final static Property Film_id = new Property(2, String.class, "film_id", false, "FILM_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Film_stage_id = new Property(4, Long.class, "film_stage_id", false, "FILM_STAGE_ID");
        public final static Property Film_stage_name = new Property(5, String.class, "film_stage_name", false, "FILM_STAGE_NAME");
        public final static Property Film_stage_index = new Property(6, Long.class, "film_stage_index", false, "FILM_STAGE_INDEX");
        public final static Property Play_seconds = new Property(7, Long.class, "play_seconds", false, "PLAY_SECONDS");
        public final static Property Film_seconds = new Property(8, Long.class, "film_seconds", false, "FILM_SECONDS");
        public final static Property Imageurl = new Property(9, String.class, "imageurl", false, "IMAGEURL");
        public final static Property Play_time = new Property(10, Long.class, "play_time", false, "PLAY_TIME");
        public final static Property Local_path = new Property(11, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Download_url = new Property(12, String.class, "download_url", false, "DOWNLOAD_URL");
        /**
         * The only Integer-typed field; bindValues widens it with bindLong and readEntity reads it
         * back with getInt, so values outside the int range stored by other code would not
         * round-trip.
         */
        public final static Property Film_group_flag = new Property(13, Integer.class, "film_group_flag", false, "FILM_GROUP_FLAG");
        public final static Property Memo = new Property(14, String.class, "memo", false, "MEMO");
        public final static Property Reserve1 = new Property(15, Long.class, "reserve1", false, "RESERVE1");
        public final static Property Reserve2 = new Property(16, String.class, "reserve2", false, "RESERVE2");
    }


    public PlayHistoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning session to AbstractDao along with the table configuration.
     */
    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, createTable(db, true) produces "CREATE TABLE IF NOT EXISTS \"play_history\"
        // (...", which does nothing when the table already exists, while false makes SQLite raise
        // an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite generates _id for rows inserted with a
        // NULL id and never reuses ids of deleted rows; every other column is nullable and has no
        // default or constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"play_history\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_AUTO_ID\" INTEGER," + // 1: film_auto_id
                "\"FILM_ID\" TEXT," + // 2: film_id
                "\"NAME\" TEXT," + // 3: name
                "\"FILM_STAGE_ID\" INTEGER," + // 4: film_stage_id
                "\"FILM_STAGE_NAME\" TEXT," + // 5: film_stage_name
                "\"FILM_STAGE_INDEX\" INTEGER," + // 6: film_stage_index
                "\"PLAY_SECONDS\" INTEGER," + // 7: play_seconds
                "\"FILM_SECONDS\" INTEGER," + // 8: film_seconds
                "\"IMAGEURL\" TEXT," + // 9: imageurl
                "\"PLAY_TIME\" INTEGER," + // 10: play_time
                "\"LOCAL_PATH\" TEXT," + // 11: local_path
                "\"DOWNLOAD_URL\" TEXT," + // 12: download_url
                "\"FILM_GROUP_FLAG\" INTEGER," + // 13: film_group_flag
                "\"MEMO\" TEXT," + // 14: memo
                "\"RESERVE1\" INTEGER," + // 15: reserve1
                "\"RESERVE2\" TEXT);"); // 16: reserve2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"play_history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        // The same compiled statement is reused for many entities, so bindings are cleared first;
        // a null field is then simply skipped and goes to SQL as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite pick a new row id on insert; a
        // non-null id is written as given.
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
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(5, film_stage_id);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(6, film_stage_name);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(7, film_stage_index);
        }
 
        Long play_seconds = entity.getPlay_seconds();
        if (play_seconds != null) {
            stmt.bindLong(8, play_seconds);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(9, film_seconds);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(10, imageurl);
        }
 
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            stmt.bindLong(11, play_time);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(12, local_path);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(13, download_url);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            // The Integer is widened to long because the statement offers only a long binder for
            // integers.
            stmt.bindLong(14, film_group_flag);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(15, memo);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(16, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(17, reserve2);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // Same column-to-index mapping as the DatabaseStatement overload above, for Android's
        // SQLiteStatement; the two must be kept identical or inserts would differ depending on
        // which statement type is used.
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
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(5, film_stage_id);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(6, film_stage_name);
        }
 
        Long film_stage_index = entity.getFilm_stage_index();
        if (film_stage_index != null) {
            stmt.bindLong(7, film_stage_index);
        }
 
        Long play_seconds = entity.getPlay_seconds();
        if (play_seconds != null) {
            stmt.bindLong(8, play_seconds);
        }
 
        Long film_seconds = entity.getFilm_seconds();
        if (film_seconds != null) {
            stmt.bindLong(9, film_seconds);
        }
 
        String imageurl = entity.getImageurl();
        if (imageurl != null) {
            stmt.bindString(10, imageurl);
        }
 
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            stmt.bindLong(11, play_time);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(12, local_path);
        }
 
        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(13, download_url);
        }
 
        Integer film_group_flag = entity.getFilm_group_flag();
        if (film_group_flag != null) {
            stmt.bindLong(14, film_group_flag);
        }
 
        String memo = entity.getMemo();
        if (memo != null) {
            stmt.bindString(15, memo);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(16, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(17, reserve2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, so with offset 0 the key is
        // column 0; the isNull check returns null for a NULL _id instead of the 0 that getLong
        // would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match PlayHistory's all-fields
        // constructor exactly; every column is checked with isNull so SQL NULL becomes Java null
        // rather than 0 or an empty value.
        PlayHistory entity = new PlayHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // film_auto_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // film_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // film_stage_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // film_stage_name
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // film_stage_index
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // play_seconds
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // film_seconds
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // imageurl
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // play_time
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // local_path
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // download_url
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // film_group_flag
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // memo
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // reserve1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // reserve2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // Fills an existing object in place from the same column layout as the constructor-based
        // readEntity, overwriting every field including the id, with NULL columns setting fields
        // to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_auto_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFilm_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilm_stage_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFilm_stage_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilm_stage_index(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPlay_seconds(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFilm_seconds(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setImageurl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlay_time(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLocal_path(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownload_url(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFilm_group_flag(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setMemo(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReserve1(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setReserve2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // Called after an insert so the entity carries its database id; for example an entity
        // inserted with a null id that SQLite stores as row 42 has its id set to 42, which later
        // update and delete calls rely on to find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlayHistory entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistory entity) {
        // An entity whose id is null counts as not yet stored, because no row id has been assigned
        // to it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that existing PlayHistory rows may be changed through
        // this DAO, not only inserted and deleted.
        return true;
    }
    
}
