/*
 * Maps BookMarkGroup objects to rows of the bookmark_group table, keyed by the group name itself
 * rather than a generated id. Each row holds only the name and a NOT NULL weight: bindValues
 * writes them to parameters 1 and 2, and readEntity reads them back from offset and offset + 1.
 * When the DAO is built with a session it stores that session and hands it to each entity passed
 * to attachEntity.
 */
package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.user.bean.BookMarkGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BookMarkGroupDao extends AbstractDao<BookMarkGroup, String> {

    public static final String TABLENAME = "bookmark_group";

    public static class Properties {
        public final static Property Group = new Property(0, String.class, "group", true, "GROUP");
        public final static Property Weight = new Property(1, int.class, "weight", false, "WEIGHT");
    }


    /**
     * Stays null when the single-argument constructor is used, in which case attachEntity passes
     * null to entities.
     */
    public BookMarkDaoSession daoSession;


    public BookMarkGroupDao(DaoConfig config) {
        super(config);
    }
    
    public BookMarkGroupDao(DaoConfig config, BookMarkDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP is quoted because it is an SQL keyword; as a NOT NULL TEXT primary key it makes a
        // plain insert fail when the name is missing or already present.
        db.execSQL("CREATE TABLE " + constraint + "\"bookmark_group\" (" +
                "\"GROUP\" TEXT PRIMARY KEY NOT NULL ," + // 0: group
                "\"WEIGHT\" INTEGER NOT NULL );"); // 1: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"bookmark_group\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, BookMarkGroup entity) {
        stmt.clearBindings();
 
        String group = entity.getGroup();
        if (group != null) {
            // A null group leaves parameter 1 as NULL, which the NOT NULL primary key then
            // rejects.
            stmt.bindString(1, group);
        }
        stmt.bindLong(2, entity.getWeight());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, BookMarkGroup entity) {
        // Mirrors the DatabaseStatement overload for a raw SQLiteStatement; both must bind the
        // same positions.
        stmt.clearBindings();
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(1, group);
        }
        stmt.bindLong(2, entity.getWeight());
    }

    @Override
    public final void attachEntity(BookMarkGroup entity) {
        // Base registration runs first, and only then does the entity receive the stored session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookMarkGroup readEntity(Cursor cursor, int offset) {
        BookMarkGroup entity = new BookMarkGroup(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group
            cursor.getInt(offset + 1) // weight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BookMarkGroup entity, int offset) {
        entity.setGroup(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWeight(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(BookMarkGroup entity, long rowId) {
        // With a text primary key the SQLite row id is not the key, so rowId is ignored and the
        // entity's own group name is returned.
        return entity.getGroup();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BookMarkGroup entity) {
        if(entity != null) {
            return entity.getGroup();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(BookMarkGroup entity) {
        // Needs a non-null entity; a null group name means the entity has no key.
        return entity.getGroup() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
