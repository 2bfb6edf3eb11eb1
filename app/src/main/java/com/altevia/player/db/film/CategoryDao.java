/*
 * Maps Category objects to the "category" table and adds "deep" loads that fetch each category
 * together with its channel in one query. Plain reads and writes work by column ordinal, like the
 * other DAOs. The deep methods build one SELECT that names category columns under alias T and
 * channel columns under T0, joined on CHANNEL_ID. The category is then read from offset 0 and the
 * channel from the offset right after the category columns. The DaoSession given to the second
 * constructor supplies the ChannelDao for this and is handed to every attached category.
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

import com.altevia.player.db.film.bean.Channel;

import com.altevia.player.db.film.bean.Category;

/** 
 * DAO for table "category".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "category";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * CHANNEL_ID holds a channel's ID. createTable declares no foreign key, so the link exists
         * only through the join in getSelectDeep.
         */
        public final static Property Channel_id = new Property(2, Long.class, "channel_id", false, "CHANNEL_ID");
        public final static Property Weight = new Property(3, Integer.class, "weight", false, "WEIGHT");
    }

    /**
     * Set only by the two-argument constructor. attachEntity and all the deep methods read it, so
     * a DAO built from the config alone cannot serve them.
     */
    private DaoSession daoSession;

    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"category\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CHANNEL_ID\" INTEGER," + // 2: channel_id
                "\"WEIGHT\" INTEGER);"); // 3: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first makes null fields bind as NULL rather than keeping values from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindLong(3, channel_id);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            // The Integer weight is widened to long for bindLong; reads use getInt, so stored
            // values are expected to fit an int.
            stmt.bindLong(4, weight);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Same binding as the DatabaseStatement variant; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long channel_id = entity.getChannel_id();
        if (channel_id != null) {
            stmt.bindLong(3, channel_id);
        }
 
        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(4, weight);
        }
    }

    @Override
    protected final void attachEntity(Category entity) {
        // After the base class's attach step, hands this DAO's session to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; e.g. weight comes from offset + 3 and is
        // read as an int.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // channel_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // weight
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChannel_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setWeight(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // ID aliases SQLite's row id, so the insert's row id becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Category entity) {
        // Null-tolerant, unlike hasKey below, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached in selectDeep. The channel column list comes from the session's
        // ChannelDao, so the session must be set by the first call.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getChannelDao().getAllColumns());
            builder.append(" FROM category T");
            // LEFT JOIN keeps categories whose CHANNEL_ID is NULL or matches no channel; for them
            // every T0 column is NULL.
            builder.append(" LEFT JOIN channel T0 ON T.\"CHANNEL_ID\"=T0.\"ID\"");
            // The trailing space lets callers append "WHERE ..." directly, as loadDeep and
            // queryDeep do.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Category loadCurrentDeep(Cursor cursor, boolean lock) {
        // Category columns fill 0 to 3 (ID, NAME, CHANNEL_ID, WEIGHT), so offset becomes 4 and the
        // channel's ID, NAME and WEIGHT sit at 4, 5 and 6.
        Category entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Channel channel = loadCurrentOther(daoSession.getChannelDao(), cursor, offset);
        entity.setChannel(channel);

        return entity;    
    }

    public Category loadDeep(Long key) {
        // The WHERE below compares one key column, so a single primary key is required; a null key
        // returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T primary-key column with a ? placeholder, filled from keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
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
    public List<Category> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list and, below, reserves identity-scope room for every row.
        int count = cursor.getCount();
        List<Category> list = new ArrayList<Category>(count);
        
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch and each row loads with lock false; the
            // finally unlocks it. An empty cursor returns an empty list without locking.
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
    
    protected List<Category> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The caller's cursor is always closed here, even when reading throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Category> queryDeep(String where, String... selectionArg) {
        // The clause is appended right after the select's trailing space, so it must start with
        // WHERE or another clause and use the T or T0 prefixes, e.g. queryDeep("WHERE
        // T.\"WEIGHT\">?", "0").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
