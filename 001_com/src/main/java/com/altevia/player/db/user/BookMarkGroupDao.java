package com.altevia.player.db.user;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import c.u.a.a.b.b_2;

import com.altevia.player.db.user.bean.BookMarkGroup;

import k.d.b.a_2;
import k.d.b.d.c_2;
import k.d.b.h_2;

/**
 * Maps BookMarkGroup to "bookmark_group", keyed by the group name rather than by a row id.
 */
public class BookMarkGroupDao extends a_2<BookMarkGroup, String> {

    public static final String TABLENAME = "bookmark_group";

    public static class Properties {
        public final static h_2 Group = new h_2(0, String.class, "group", true, "GROUP");
        public final static h_2 Weight = new h_2(1, int.class, "weight", false, "WEIGHT");
    }


    /**
     * Stays null when the single-argument constructor is used, so entities then receive a null
     * session.
     */
    public b_2 daoSession;


    public BookMarkGroupDao(k.d.b.g.a_2 config) {
        super(config);
    }
    
    public BookMarkGroupDao(k.d.b.g.a_2 config, b_2 daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(k.d.b.d.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GROUP is quoted because it is an SQL keyword. As the NOT NULL primary key, it keeps
        // group names unique.
        db.a("CREATE TABLE " + constraint + "\"bookmark_group\" (" +
                "\"GROUP\" TEXT PRIMARY KEY NOT NULL ," + // 0: group
                "\"WEIGHT\" INTEGER NOT NULL );"); // 1: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(k.d.b.d.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"bookmark_group\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    public final void a(c_2 stmt, BookMarkGroup entity) {
        stmt.d();
 
        // A null group is left unbound, and the NOT NULL key column then rejects the insert.
        String group = entity.getGroup();
        if (group != null) {
            stmt.a(1, group);
        }
        stmt.a(2, entity.getWeight());
    }

    /** @inheritdoc */
    @Override
    public final void a(SQLiteStatement stmt, BookMarkGroup entity) {
        stmt.clearBindings();
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(1, group);
        }
        stmt.bindLong(2, entity.getWeight());
    }

    @Override
    public final void a(BookMarkGroup entity) {
        // Attaches this DAO's session to the entity after the base handling has run.
        super.a(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String b(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BookMarkGroup a(Cursor cursor, int offset) {
        BookMarkGroup entity = new BookMarkGroup(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group
            cursor.getInt(offset + 1) // weight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void a(Cursor cursor, BookMarkGroup entity, int offset) {
        entity.setGroup(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWeight(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    public final String a(BookMarkGroup entity, long rowId) {
        // The SQLite row id is ignored here; the key is the group string the entity already holds.
        return entity.getGroup();
    }
    
    /** @inheritdoc */
    @Override
    public String e(BookMarkGroup entity) {
        if(entity != null) {
            return entity.getGroup();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean g(BookMarkGroup entity) {
        // An entity has a key as soon as its group is set, even before any insert.
        return entity.getGroup() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean n() {
        return true;
    }
    
}
