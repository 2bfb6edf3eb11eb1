/*
 * Maps DownloadHistory objects to the 21-column DownloadHistory table for greenDAO. The ordinal of
 * each Properties entry sets the statement parameter the field is bound to (ordinal + 1) and the
 * cursor index it is read from (offset + ordinal), and createTable lists the columns in the same
 * order. A new or moved column therefore has to change Properties, both bindValues methods, both
 * readEntity methods and createTable together. Null fields are written as NULL and NULL columns
 * come back as null. After an insert, the id SQLite assigned is copied into the entity.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.altevia.player.db.user.bean.DownloadHistory;

/** 
 * DAO for table "DownloadHistory".
*/
public class DownloadHistoryDao extends AbstractDao<DownloadHistory, Long> {

    /**
     * greenDAO's DaoConfig reads this constant to build its statements, so it must match the
     * quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DownloadHistory";

    /**
     * Properties of entity DownloadHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name;
         * ordinal 0 is the key column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * film_auto_id is a Long column separate from the String film_id at ordinal 2; greenDAO
         * treats neither of them as a key.
         */
        public final static Property Film_auto_id = new Property(1, Long.class, "film_auto_id", false, "FILM_AUTO_ID");
        public final static Property Film_id = new Property(2, String.class, "film_id", false, "FILM_ID");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Film_stage_id = new Property(5, Long.class, "film_stage_id", false, "FILM_STAGE_ID");
        public final static Property Film_stage_name = new Property(6, String.class, "film_stage_name", false, "FILM_STAGE_NAME");
        public final static Property Image_url = new Property(7, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Download_path = new Property(8, String.class, "download_path", false, "DOWNLOAD_PATH");
        public final static Property Local_path = new Property(9, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property Download_size = new Property(10, Long.class, "download_size", false, "DOWNLOAD_SIZE");
        /**
         * The Integer properties (download_mode, sub_file_count, download_file_index, status) live
         * in INTEGER columns, are bound with bindLong and are read back with getInt.
         */
        public final static Property Download_mode = new Property(11, Integer.class, "download_mode", false, "DOWNLOAD_MODE");
        public final static Property Sub_file_count = new Property(12, Integer.class, "sub_file_count", false, "SUB_FILE_COUNT");
        /**
         * Neither index nor count is range-checked here; any int, negatives included, is stored as
         * given.
         */
        public final static Property Download_file_index = new Property(13, Integer.class, "download_file_index", false, "DOWNLOAD_FILE_INDEX");
        public final static Property Total_size = new Property(14, Long.class, "total_size", false, "TOTAL_SIZE");
        /**
         * create_time and done_time are Longs stored as plain INTEGER columns; this DAO does no
         * date conversion, so the caller decides what the numbers mean.
         */
        public final static Property Create_time = new Property(15, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Done_time = new Property(16, Long.class, "done_time", false, "DONE_TIME");
        public final static Property Status = new Property(17, Integer.class, "status", false, "STATUS");
        public final static Property Init_url = new Property(18, String.class, "init_url", false, "INIT_URL");
        public final static Property Reserve1 = new Property(19, Long.class, "reserve1", false, "RESERVE1");
        /**
         * Ordinal 20 is the last property; it gives the highest bind parameter (21) and the
         * highest cursor index (offset + 20).
         */
        public final static Property Reserve2 = new Property(20, String.class, "reserve2", false, "RESERVE2");
    }

    public DownloadHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public DownloadHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS so the call can be repeated on an existing file without
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DownloadHistory\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_AUTO_ID\" INTEGER," + // 1: film_auto_id
                "\"FILM_ID\" TEXT," + // 2: film_id
                "\"SOURCE\" TEXT," + // 3: source
                "\"NAME\" TEXT," + // 4: name
                "\"FILM_STAGE_ID\" INTEGER," + // 5: film_stage_id
                "\"FILM_STAGE_NAME\" TEXT," + // 6: film_stage_name
                "\"IMAGE_URL\" TEXT," + // 7: image_url
                "\"DOWNLOAD_PATH\" TEXT," + // 8: download_path
                "\"LOCAL_PATH\" TEXT," + // 9: local_path
                "\"DOWNLOAD_SIZE\" INTEGER," + // 10: download_size
                "\"DOWNLOAD_MODE\" INTEGER," + // 11: download_mode
                "\"SUB_FILE_COUNT\" INTEGER," + // 12: sub_file_count
                "\"DOWNLOAD_FILE_INDEX\" INTEGER," + // 13: download_file_index
                "\"TOTAL_SIZE\" INTEGER," + // 14: total_size
                "\"CREATE_TIME\" INTEGER," + // 15: create_time
                "\"DONE_TIME\" INTEGER," + // 16: done_time
                "\"STATUS\" INTEGER," + // 17: status
                "\"INIT_URL\" TEXT," + // 18: init_url
                "\"RESERVE1\" INTEGER," + // 19: reserve1
                "\"RESERVE2\" TEXT);"); // 20: reserve2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; without it, a missing table makes execSQL
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DownloadHistory\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadHistory entity) {
        // Clearing first is what turns skipped null fields into NULL; otherwise a reused statement
        // would keep the last row's value in that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is _id; when id is null it stays NULL and SQLite assigns the next
            // AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        Long film_auto_id = entity.getFilm_auto_id();
        if (film_auto_id != null) {
            stmt.bindLong(2, film_auto_id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            // film_id goes to a TEXT column and film_auto_id to an INTEGER column; they are bound
            // separately and nothing here keeps them in step.
            stmt.bindString(3, film_id);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(6, film_stage_id);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(7, film_stage_name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(8, image_url);
        }
 
        String download_path = entity.getDownload_path();
        if (download_path != null) {
            stmt.bindString(9, download_path);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(10, local_path);
        }
 
        Long download_size = entity.getDownload_size();
        if (download_size != null) {
            stmt.bindLong(11, download_size);
        }
 
        Integer download_mode = entity.getDownload_mode();
        if (download_mode != null) {
            // bindLong takes a long, so the Integer download_mode is widened on the way in and
            // narrowed by getInt on the way out.
            stmt.bindLong(12, download_mode);
        }
 
        Integer sub_file_count = entity.getSub_file_count();
        if (sub_file_count != null) {
            stmt.bindLong(13, sub_file_count);
        }
 
        Integer download_file_index = entity.getDownload_file_index();
        if (download_file_index != null) {
            stmt.bindLong(14, download_file_index);
        }
 
        Long total_size = entity.getTotal_size();
        if (total_size != null) {
            // Sizes are Longs, so values above 2147483647, such as 3000000000, are stored without
            // loss.
            stmt.bindLong(15, total_size);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(16, create_time);
        }
 
        Long done_time = entity.getDone_time();
        if (done_time != null) {
            stmt.bindLong(17, done_time);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // status goes to parameter 18 (ordinal 17 plus 1); a null status leaves the column
            // NULL, not 0.
            stmt.bindLong(18, status);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(19, init_url);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(20, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            // 21 is the last parameter (ordinal 20 plus 1); a new column would take parameter 22.
            stmt.bindString(21, reserve2);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadHistory entity) {
        // greenDAO may pass either statement type, so the two bindValues methods must bind
        // identical values at identical indexes; changing one without the other makes writes
        // differ by path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Same rule as in the other variant: a null id leaves _id for AUTOINCREMENT to fill.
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
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        Long film_stage_id = entity.getFilm_stage_id();
        if (film_stage_id != null) {
            stmt.bindLong(6, film_stage_id);
        }
 
        String film_stage_name = entity.getFilm_stage_name();
        if (film_stage_name != null) {
            stmt.bindString(7, film_stage_name);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(8, image_url);
        }
 
        String download_path = entity.getDownload_path();
        if (download_path != null) {
            stmt.bindString(9, download_path);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(10, local_path);
        }
 
        Long download_size = entity.getDownload_size();
        if (download_size != null) {
            stmt.bindLong(11, download_size);
        }
 
        Integer download_mode = entity.getDownload_mode();
        if (download_mode != null) {
            stmt.bindLong(12, download_mode);
        }
 
        Integer sub_file_count = entity.getSub_file_count();
        if (sub_file_count != null) {
            stmt.bindLong(13, sub_file_count);
        }
 
        Integer download_file_index = entity.getDownload_file_index();
        if (download_file_index != null) {
            stmt.bindLong(14, download_file_index);
        }
 
        Long total_size = entity.getTotal_size();
        if (total_size != null) {
            stmt.bindLong(15, total_size);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(16, create_time);
        }
 
        Long done_time = entity.getDone_time();
        if (done_time != null) {
            stmt.bindLong(17, done_time);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(18, status);
        }
 
        String init_url = entity.getInit_url();
        if (init_url != null) {
            stmt.bindString(19, init_url);
        }
 
        Long reserve1 = entity.getReserve1();
        if (reserve1 != null) {
            stmt.bindLong(20, reserve1);
        }
 
        String reserve2 = entity.getReserve2();
        if (reserve2 != null) {
            stmt.bindString(21, reserve2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadHistory readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order; with offset 0, cursor index 17 (status) feeds the 18th
        // argument. The compiler checks only types, so swapping two String arguments such as name
        // and source would compile and silently exchange them.
        DownloadHistory entity = new DownloadHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // film_auto_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // film_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // film_stage_id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // film_stage_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // download_path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // local_path
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // download_size
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // download_mode
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // sub_file_count
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // download_file_index
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // total_size
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // create_time
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // done_time
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // status
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // init_url
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // reserve1
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // reserve2
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DownloadHistory entity, int offset) {
        // Overwrites every field of an existing entity, id included, in the same order as the
        // constructor call above; a NULL column clears the matching field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_auto_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFilm_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilm_stage_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setFilm_stage_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDownload_path(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocal_path(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDownload_size(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDownload_mode(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSub_file_count(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDownload_file_index(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setTotal_size(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        // create_time comes back as the same Long that was bound; a NULL column gives null, never
        // 0.
        entity.setCreate_time(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setDone_time(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setStatus(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setInit_url(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setReserve1(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        // The last field read is at offset + 20; cursor columns past it are left untouched.
        entity.setReserve2(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DownloadHistory entity, long rowId) {
        // rowId comes from the insert; copying it into id lets greenDAO attach the entity and
        // update or delete it by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadHistory entity) {
        // getKey allows a null entity and returns null; hasKey below calls getId directly on the
        // entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadHistory entity) {
        // A null id is taken to mean the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
