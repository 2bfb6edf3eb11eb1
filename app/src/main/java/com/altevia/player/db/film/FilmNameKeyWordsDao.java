/*
 * Maps FilmNameKeyWords objects to rows of the film_name_keywords table and back, keyed by an
 * Integer id. Static createTable and dropTable manage the table, the two bindValues methods write
 * an entity into a prepared statement for insert or update, and readKey and readEntity rebuild
 * keys and entities from a cursor. Column order is shared by the CREATE statement, the bind
 * indexes, the cursor offsets and the Properties ordinals, so a column change has to be made in
 * all four places.
 */
package com.altevia.player.db.film;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.altevia.player.db.film.bean.FilmNameKeyWords;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FilmNameKeyWordsDao extends AbstractDao<FilmNameKeyWords, Integer> {

    public static final String TABLENAME = "film_name_keywords";


    /**
     * DaoSession uses the constructor below, which also links the DAO to its session.
     */
    public FilmNameKeyWordsDao(DaoConfig config) {
        super(config);
    }

    public FilmNameKeyWordsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";

        // ID is an INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it is the rowid and a
        // row inserted with a null ID gets one assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"film_name_keywords\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FILM_NAME\" TEXT," + // 1: film_name
                "\"FILM_PY_SHORT\" TEXT," + // 2: film_py_short
                "\"FILM_PY_LONG\" TEXT);"); // 3: film_py_long
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"film_name_keywords\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FilmNameKeyWords entity) {
        // Statements are reused across entities, so bindings are cleared first; a null field is
        // then simply left unbound and is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String film_name = entity.getFilm_name();
        if (film_name != null) {
            stmt.bindString(2, film_name);
        }

        String film_py_short = entity.getFilm_py_short();
        if (film_py_short != null) {
            stmt.bindString(3, film_py_short);
        }

        String film_py_long = entity.getFilm_py_long();
        if (film_py_long != null) {
            stmt.bindString(4, film_py_long);
        }
    }

    /**
     * Same binding as above for the platform SQLiteStatement; both versions must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FilmNameKeyWords entity) {
        stmt.clearBindings();

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String film_name = entity.getFilm_name();
        if (film_name != null) {
            stmt.bindString(2, film_name);
        }

        String film_py_short = entity.getFilm_py_short();
        if (film_py_short != null) {
            stmt.bindString(3, film_py_short);
        }

        String film_py_long = entity.getFilm_py_long();
        if (film_py_long != null) {
            stmt.bindString(4, film_py_long);
        }
    }

    @Override
    public Integer readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public FilmNameKeyWords readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 4, as in a joined cursor, film_name
        // comes from column 5; a NULL column becomes a null field.
        FilmNameKeyWords entity = new FilmNameKeyWords( //
                cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // film_name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // film_py_short
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // film_py_long
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, FilmNameKeyWords entity, int offset) {
        // Refreshes an existing object in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setFilm_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilm_py_short(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilm_py_long(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Integer updateKeyAfterInsert(FilmNameKeyWords entity, long rowId) {
        // The key comes from the entity's own id; rowId from the insert is not copied into it.
        return entity.getId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public Integer getKey(FilmNameKeyWords entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(FilmNameKeyWords entity) {
        // Unlike getKey, there is no null check on the entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


    /**
     * Properties of entity FilmNameKeyWords.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark id as the primary key column ID.
         */
        public final static Property Id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property Film_name = new Property(1, String.class, "film_name", false, "FILM_NAME");
        public final static Property Film_py_short = new Property(2, String.class, "film_py_short", false, "FILM_PY_SHORT");
        public final static Property Film_py_long = new Property(3, String.class, "film_py_long", false, "FILM_PY_LONG");
    }

}
