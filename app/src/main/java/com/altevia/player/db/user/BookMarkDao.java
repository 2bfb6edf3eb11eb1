/*
 * Maps BookMark objects to rows of the bookmark table through greenDAO's AbstractDao, with a Long
 * _id key that SQLite assigns on insert. createTable and dropTable manage the schema. bindValues
 * writes an entity's fields into statement positions 1 to 10, and readKey and readEntity read them
 * back from a cursor, all in the column order given in Properties. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity. queryByGroup keeps one lazily built
 * query, shared by all threads, that lists the bookmarks with a given group value.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.user.bean.BookMark;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class BookMarkDao extends AbstractDao<BookMark, Long> {

    public static final String TABLENAME = "bookmark";

    /**
     * Column metadata in table order: each ordinal equals the column's index in createTable and
     * its bindValues position minus one, so adding a column means changing Properties,
     * createTable, both bindValues overloads and both readEntity methods together.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Img = new Property(4, String.class, "img", false, "IMG");
        public final static Property Weight = new Property(5, int.class, "weight", false, "WEIGHT");
        public final static Property Update_time = new Property(6, Date.class, "update_time", false, "UPDATE_TIME");
        public final static Property Type = new Property(7, Integer.class, "type", false, "TYPE");
        public final static Property Links = new Property(8, Integer.class, "links", false, "LINKS");
        public final static Property Group = new Property(9, String.class, "group", false, "GROUP");
    }

    /**
     * Built once by queryByGroup and reused afterwards; its single parameter is filled on each
     * call through a per-thread copy.
     */
    public Query<BookMark> groupQuery;

    public BookMarkDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO keeps no field of its own for it.
     */
    public BookMarkDao(DaoConfig config, BookMarkDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "bookmark" (...),
        // so running it against an existing schema does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out ids that are not reused after deletes; WEIGHT
        // is the only NOT NULL data column, matching its primitive int property, and UPDATE_TIME
        // holds epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"bookmark\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"URL\" TEXT," + // 2: url
                "\"ICON\" TEXT," + // 3: icon
                "\"IMG\" TEXT," + // 4: img
                "\"WEIGHT\" INTEGER NOT NULL ," + // 5: weight
                "\"UPDATE_TIME\" INTEGER," + // 6: update_time
                "\"TYPE\" INTEGER," + // 7: type
                "\"LINKS\" INTEGER," + // 8: links
                "\"GROUP\" TEXT);"); // 9: group
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"bookmark\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, BookMark entity) {
        // Bindings are cleared first because a null field is simply left unbound: an unbound
        // parameter is written as SQL NULL, whereas a value left over from the previous entity
        // would otherwise be written.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound and so is NULL, which lets the AUTOINCREMENT primary key
            // choose the next id on insert.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(5, img);
        }
        // Weight is a primitive and is always bound, so a bookmark whose weight was never set
        // stores 0 rather than NULL.
        stmt.bindLong(6, entity.getWeight());
 
        Date update_time = entity.getUpdate_time();
        if (update_time != null) {
            // Dates are stored as epoch milliseconds: new Date(1000) binds 1000, and readEntity
            // turns 1000 back into new Date(1000).
            stmt.bindLong(7, update_time.getTime());
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer links = entity.getLinks();
        if (links != null) {
            stmt.bindLong(9, links);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(10, group);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, BookMark entity) {
        // Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement;
        // the parameter positions must stay identical in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(5, img);
        }
        stmt.bindLong(6, entity.getWeight());
 
        Date update_time = entity.getUpdate_time();
        if (update_time != null) {
            stmt.bindLong(7, update_time.getTime());
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(8, type);
        }
 
        Integer links = entity.getLinks();
        if (links != null) {
            stmt.bindLong(9, links);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(10, group);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of the first bookmark column, so the key is read at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookMark readEntity(Cursor cursor, int offset) {
        // Column i of this table is read from cursor index offset + i; nullable columns are
        // checked with isNull so that NULL becomes null rather than 0, while weight is read
        // directly because its column is NOT NULL.
        BookMark entity = new BookMark(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // img
            cursor.getInt(offset + 5), // weight
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // update_time
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // links
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // group
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookMark entity, int offset) {
        // Refills an existing entity in place, using the same per-column null handling as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeight(cursor.getInt(offset + 5));
        entity.setUpdate_time(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLinks(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGroup(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(BookMark entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id returned by the insert is the _id itself, so it is
        // stored in the entity and also returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BookMark entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookMark entity) {
        // Unlike getKey, this needs a non-null entity; a null id means no key has been assigned
        // yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Queries the bookmarks belonging to the given group. */
    public List<BookMark> queryByGroup(String group) {
        // Building is guarded by the DAO's monitor so that two threads cannot both build and
        // assign groupQuery.
        synchronized (this) {
            if (groupQuery == null) {
                QueryBuilder<BookMark> queryBuilder = queryBuilder();
                // The null is only a placeholder for parameter 0, which setParameter fills on each
                // call.
                queryBuilder.where(Properties.Group.eq((Object) null));
                groupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by the calling thread, so setting the parameter
        // here does not disturb another thread that uses the same query.
        Query<BookMark> query = groupQuery.forCurrentThread();
        query.setParameter(0, group);
        // list() runs the query and loads every matching row, giving an empty list when no
        // bookmark has that group.
        return query.list();
    }

}
