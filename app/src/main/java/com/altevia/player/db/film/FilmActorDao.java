/*
 * Maps FilmActor link rows to the "film_actor" table and loads each link together with its actor.
 * Plain binds and reads follow the column order ID, FILM_ID, ACTOR_ID. The deep methods join actor
 * as T0 on ACTOR_ID. They read the link from offset 0 and the actor, through the session's
 * ActorDao, from offset 3. The DaoSession given to the second constructor supplies that DAO and is
 * attached to each loaded link, so the deep methods need that constructor.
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

import com.altevia.player.db.film.bean.Actor;

import com.altevia.player.db.film.bean.FilmActor;

/** 
 * DAO for table "film_actor".
*/
public class FilmActorDao extends AbstractDao<FilmActor, Long> {

    public static final String TABLENAME = "film_actor";

    /**
     * Properties of entity FilmActor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * FILM_ID is a TEXT column, bound with bindString and read with getString, unlike the
         * INTEGER ACTOR_ID.
         */
        public final static Property Film_id = new Property(1, String.class, "film_id", false, "FILM_ID");
        public final static Property Actor_id = new Property(2, Long.class, "actor_id", false, "ACTOR_ID");
    }

    /**
     * Only the two-argument constructor sets it; attachEntity and the deep methods depend on it.
     */
    private DaoSession daoSession;

    public FilmActorDao(DaoConfig config) {
        super(config);
    }
    
    public FilmActorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"film_actor\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILM_ID\" TEXT," + // 1: film_id
                "\"ACTOR_ID\" INTEGER);"); // 2: actor_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"film_actor\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilmActor entity) {
        // Clearing first makes null fields bind as NULL instead of reusing the previous entity's
        // values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        // ACTOR_ID holds an actor's ID; no foreign key is declared, so only the deep join uses the
        // link.
        Long actor_id = entity.getActor_id();
        if (actor_id != null) {
            stmt.bindLong(3, actor_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FilmActor entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String film_id = entity.getFilm_id();
        if (film_id != null) {
            stmt.bindString(2, film_id);
        }
 
        Long actor_id = entity.getActor_id();
        if (actor_id != null) {
            stmt.bindLong(3, actor_id);
        }
    }

    @Override
    protected final void attachEntity(FilmActor entity) {
        // Hands this DAO's session to the entity after the base class's attach step.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FilmActor readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order: film_id as a string at offset + 1, actor_id as a long
        // at offset + 2.
        FilmActor entity = new FilmActor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // actor_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FilmActor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilm_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setActor_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FilmActor entity, long rowId) {
        // ID aliases SQLite's row id, so the row id from the insert becomes the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FilmActor entity) {
        // Null-safe, whereas hasKey below needs a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FilmActor entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    private String selectDeep;

    protected String getSelectDeep() {
        // Built on first use and cached; the actor column list comes from the session's ActorDao.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getActorDao().getAllColumns());
            builder.append(" FROM film_actor T");
            // LEFT JOIN keeps links whose ACTOR_ID is NULL or names no actor; their T0 columns
            // then come back NULL.
            builder.append(" LEFT JOIN actor T0 ON T.\"ACTOR_ID\"=T0.\"ID\"");
            // The trailing space lets "WHERE ..." be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected FilmActor loadCurrentDeep(Cursor cursor, boolean lock) {
        FilmActor entity = loadCurrent(cursor, 0, lock);
        // The link uses columns 0 to 2, so offset is 3 and the actor's ID, NAME and MEMO are read
        // at 3, 4 and 5.
        int offset = getAllColumns().length;

        Actor actor = loadCurrentOther(daoSession.getActorDao(), cursor, offset);
        entity.setActor(actor);

        return entity;    
    }

    public FilmActor loadDeep(Long key) {
        // Needs a single key column for the WHERE below; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds the T primary-key column with a ? placeholder, filled from keyArray.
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
    public List<FilmActor> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<FilmActor> list = new ArrayList<FilmActor>(count);
        
        // An empty cursor skips the block and returns an empty list. Otherwise the identity scope
        // is locked once, room is reserved for count rows, and each row loads with lock false.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks in finally, so a failing row cannot leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<FilmActor> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether or not reading succeeds.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FilmActor> queryDeep(String where, String... selectionArg) {
        // The clause follows the select's trailing space and must use the T or T0 prefixes, e.g.
        // queryDeep("WHERE T.\"FILM_ID\"=?", filmId) returns every actor link of one film.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
