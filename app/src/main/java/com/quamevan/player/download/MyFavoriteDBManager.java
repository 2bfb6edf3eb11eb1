/*
 * Keeps favorite-film rows in the user database through greenDAO and reports them to the rest of
 * the app by posting DownloadTaskEvent objects. Saving goes through saveNewFavorite, which inserts
 * or updates by film auto id and stamps the current time. The restore methods read every row
 * newest first and convert each to a MyFavoriteDB. Each one gets extra film details from the
 * separate film database through getExternInfo, and the results are posted either one by one or
 * grouped into today, yesterday and earlier. Rows can be deleted by row key, by film auto id, by
 * film id or all at once, and the restore and batch delete paths can run on a new background
 * thread.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.control.DownloadUtils;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.MyFavoriteDao;
import com.altevia.player.db.user.bean.MyFavorite;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MyFavoriteDBManager extends DBManagerBase {
    /**
     * Table name used by the raw delete statements; it is static, so all instances share it and
     * each constructor sets it again.
     */
    protected static String mTableName;
    /**
     * List handed to deleteFavoriteInThread and read by its worker thread; each call replaces it.
     */
    private ArrayList<DownloadDatasProvider.TaskRequestDelete> mDeleteAutoIdList;

    public MyFavoriteDBManager(Context context) {
        super(context);
        mTableName = "MyFavorite";
    }

    /**
     * Runs restoreFavorite on a new thread, so its events arrive asynchronously and the caller
     * never sees the returned count.
     */
    public void restoreInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreFavorite();
            }
        });
        thread.start();
    }

    /**
     * Returns the newest row for this film auto id, or null when none matches; the descending
     * Create_time order makes index 0 the latest if several rows share the id.
     */
    public MyFavorite findFavorite(long nAutoFilmId) {

        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        Query<MyFavorite> query = myFavoriteDao.queryBuilder().where(MyFavoriteDao.Properties.Film_auto_id.eq(nAutoFilmId)).
                orderDesc(MyFavoriteDao.Properties.Create_time).build();

        List<MyFavorite> FavoriteList = query.list();
        MyFavorite hisReturn = null;
        if (FavoriteList.size() > 0) {
            hisReturn = FavoriteList.get(0);
        }
        return hisReturn;

    }

    /**
     * Same lookup keyed on the string film id instead of the numeric auto id.
     */
    public MyFavorite findFavorite(String strFilmid) {

        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        Query<MyFavorite> query = myFavoriteDao.queryBuilder().where(MyFavoriteDao.Properties.Film_id.eq(strFilmid)).
                orderDesc(MyFavoriteDao.Properties.Create_time).build();

        List<MyFavorite> FavoriteList = query.list();
        MyFavorite hisReturn = null;
        if (FavoriteList.size() > 0) {
            hisReturn = FavoriteList.get(0);
        }
        return hisReturn;

    }

    /**
     * Posts one 1502 event per stored favorite, newest first, each carrying a MyFavoriteDB with
     * its extern info attached, then one 1503 event with how many were posted. An SQLException
     * ends the loop early, but the 1503 event is still sent with the partial count, e.g. 2 if the
     * third row failed.
     */
    public int restoreFavorite() {
        int nCount = 0;
        try {
            DaoSession daoSession = getSession(getContext());
            MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
            QueryBuilder<MyFavorite> myFavoriteResult = myFavoriteDao.queryBuilder().orderDesc(MyFavoriteDao.Properties.Create_time);
            List<MyFavorite> FavoriteList = myFavoriteResult.list();
            for (int i = 0; i < FavoriteList.size(); i++) {
                MyFavorite entity = FavoriteList.get(i);
                MyFavoriteDB dbTask = Entity2Favorite(entity);
                // getExternInfo returns null if the film database read throws, so mExternInfo can
                // be null here.
                dbTask.mExternInfo = getExternInfo(dbTask.mFavoriteBase.mFilmAutoId, dbTask.mFavoriteBase.mFilmId);
                DownloadTaskEvent e = new DownloadTaskEvent(1502, dbTask);
                postEvent(e);
                nCount++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        DownloadTaskEvent e = new DownloadTaskEvent(1503, nCount);
        postEvent(e);
        return nCount;
    }



    /**
     * Counts MyFavorite rows that match every given condition.
     */
    private long isExist(DaoSession daoSession, WhereCondition where, WhereCondition... whereMore) {
        QueryBuilder<MyFavorite> DownloadHisResult = daoSession.queryBuilder(MyFavorite.class)
                .where(where, whereMore);

        return DownloadHisResult.count();
    }

    /**
     * Lists the matching rows without any ordering, so the order of several matches is not defined
     * here.
     */
    private List<MyFavorite> findEntity(DaoSession daoSession, WhereCondition where, WhereCondition... whereMore) {
        QueryBuilder<MyFavorite> DownloadHisResult = daoSession.queryBuilder(MyFavorite.class)
                .where(where, whereMore);
        List<MyFavorite> his = DownloadHisResult.list();
        return his;
    }



    /**
     * Copies every field of the base into a new entity but does not set the id, so greenDAO
     * assigns a key on insert.
     */
    public MyFavorite favorite2Entity(MyFavoriteBase his) {
        MyFavorite entity = new MyFavorite();
        entity.setInit_url(his.mInitUrl);
        entity.setFilm_id(his.mFilmId);

        entity.setPlay_stage_id(his.mPlayStageId);
        entity.setName(his.mName);
        entity.setImageurl(his.mImageUrl);
        entity.setFilm_auto_id(his.mFilmAutoId);
        entity.setFilm_group_flag(his.mFilmGroupFlag);
        entity.setSource(his.mSource);
        entity.setStatus(his.mStatus);
        entity.setCreate_time(his.mCreateTime);

        return entity;
    }

    /**
     * Same copy taken from the base inside a MyFavoriteDB; mAutoId is not copied, so
     * updateFavorite sets the id itself afterwards.
     */
    public MyFavorite favorite2Entity(MyFavoriteDB his) {
        MyFavorite entity = new MyFavorite();
        entity.setInit_url(his.mFavoriteBase.mInitUrl);
        entity.setFilm_id(his.mFavoriteBase.mFilmId);

        entity.setPlay_stage_id(his.mFavoriteBase.mPlayStageId);
        entity.setName(his.mFavoriteBase.mName);
        entity.setImageurl(his.mFavoriteBase.mImageUrl);
        entity.setFilm_auto_id(his.mFavoriteBase.mFilmAutoId);
        entity.setFilm_group_flag(his.mFavoriteBase.mFilmGroupFlag);
        entity.setSource(his.mFavoriteBase.mSource);
        entity.setStatus(his.mFavoriteBase.mStatus);
        entity.setCreate_time(his.mFavoriteBase.mCreateTime);

        return entity;
    }



    /**
     * Overwrites the fields of an existing entity in place and keeps its id, so the later update
     * writes to the same row.
     */
    public void updateEntity(MyFavoriteBase his, MyFavorite entity) {
        entity.setInit_url(his.mInitUrl);
        entity.setFilm_id(his.mFilmId);

        entity.setPlay_stage_id(his.mPlayStageId);
        entity.setName(his.mName);
        entity.setImageurl(his.mImageUrl);
        entity.setFilm_auto_id(his.mFilmAutoId);
        entity.setFilm_group_flag(his.mFilmGroupFlag);
        entity.setSource(his.mSource);
        entity.setStatus(his.mStatus);
        entity.setCreate_time(his.mCreateTime);
    }

    /**
     * Builds a MyFavoriteDB from a row: mAutoId takes the row id and the other columns go through
     * MyFavoriteBase.copyValues; mExternInfo is left for the caller to fill.
     */
    public MyFavoriteDB Entity2Favorite(MyFavorite entity) {
        MyFavoriteDB dbHis = new MyFavoriteDB();
        dbHis.mAutoId = entity.getId();

        dbHis.mFavoriteBase = new MyFavoriteBase();
        dbHis.mFavoriteBase.copyValues(entity);

        return dbHis;
    }

    /**
     * Upserts by film auto id: when no row has his.mFilmAutoId a new one is inserted, otherwise
     * the first match is overwritten. Both paths replace Create_time with getCurTime(), so a
     * re-saved film becomes the newest in every Create_time ordering. Returns null when the insert
     * or update throws SQLException.
     */
    public MyFavoriteDB saveNewFavorite(MyFavoriteBase his) {
        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao favoriteDao = daoSession.getMyFavoriteDao();
        List<MyFavorite> arReturns = findEntity(daoSession, MyFavoriteDao.Properties.Film_auto_id.eq(his.mFilmAutoId));
        MyFavoriteDB dbHis = null;
        try {
            if (arReturns.size() <= 0) {
                MyFavorite entity = favorite2Entity(his);
                entity.setCreate_time(getCurTime());
                favoriteDao.insert(entity);
                // greenDAO writes the generated key back into the entity after insert, so mAutoId
                // receives the new row id.
                dbHis = Entity2Favorite(entity);
            } else {
                MyFavorite entity = arReturns.get(0);
                updateEntity(his,entity);
                entity.setCreate_time(getCurTime());
                favoriteDao.update(entity);
                dbHis = Entity2Favorite(entity);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbHis;
    }

    /**
     * Deletes each listed film by its mFilmAutoId on a new thread, then posts a 1509 event with no
     * payload once the loop ends.
     */
    public void deleteFavoriteInThread(ArrayList<DownloadDatasProvider.TaskRequestDelete> arAutoIdList) {
        mDeleteAutoIdList = arAutoIdList;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mDeleteAutoIdList.size(); i++) {
                    long nFilmAutoId = mDeleteAutoIdList.get(i).mFilmAutoId;
                    deleteFavoriteFilm(nFilmAutoId);
                }
                DownloadTaskEvent e = new DownloadTaskEvent(1509, null);
                postEvent(e);
            }
        });
        thread.start();
    }

    /**
     * Removes every row with this film auto id through raw SQL; the long is formatted with
     * Locale.ROOT so its digits stay ASCII. Errors are only printed.
     */
    public void deleteFavoriteFilm(long nFilmAutoId) {
        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();
        try {
            String strSql = String.format(Locale.ROOT, "delete from %s where FILM_AUTO_ID=%d", mTableName, nFilmAutoId);
            db.execSQL(strSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows deleted (1523 carries it); 0 on SQLException.
     */
    public int deleteAllFavorite() {
        int nCount = 0;
        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        try {
            // The count is taken first because deleteAll reports nothing; if deleteAll throws,
            // nCount stays 0.
            long nRows = myFavoriteDao.count();
            myFavoriteDao.deleteAll();
            nCount = (int) nRows;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Returns the number of rows deleted (1522 carries it); 0 on SQLException.
     */
    public int deleteFavoriteFilm(String strFilmId) {
        int nCount = 0;
        DaoSession daoSession = getSession(getContext());
        Database db = daoSession.getDatabase();
        try {
            // Matching rows are counted before the delete so that number can be returned
            // afterwards.
            long nRows = daoSession.getMyFavoriteDao().queryBuilder().where(MyFavoriteDao.Properties.Film_id.eq(strFilmId)).count();
            // Escape single quotes so the id stays inside the SQL string literal
            String strEscapedId = strFilmId == null ? null : strFilmId.replace("'", "''");
            String strSql = String.format("delete from %s where FILM_ID='%s'", mTableName, strEscapedId);
            db.execSQL(strSql);
            nCount = (int) nRows;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * Deletes by primary key; a key with no row deletes nothing.
     */
    public void deleteFavorite(long nAutoId) {
        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        try {
            myFavoriteDao.deleteByKey(nAutoId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every field of his back to the row whose id is his.mAutoId; favorite2Entity leaves
     * the id out, so setId below is what targets the row.
     */
    public void updateFavorite(MyFavoriteDB his) {
        DaoSession daoSession = getSession(getContext());
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        MyFavorite entity = favorite2Entity(his);
        entity.setId(his.mAutoId);
        try {
            myFavoriteDao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by primary key and returns null when no row has it.
     */
    public MyFavorite findTask(long nAutoId) {
        DaoSession daoSession = getSession(getContext());
        QueryBuilder<MyFavorite> DownloadHisResult = daoSession.queryBuilder(MyFavorite.class)
                .where(MyFavoriteDao.Properties.Id.eq(nAutoId));
        List<MyFavorite> DownloadList = DownloadHisResult.list();
        return (DownloadList.size() > 0) ? DownloadList.get(0) : null;
    }

    /**
     * Joins column 0 of every result row with strSpliter, e.g. rows A, B, C with "/" give "A/B/C".
     * No rows or any exception give an empty string. Because the test is on strRet being empty, an
     * empty first value is followed by the next value with no separator in front of it.
     */
    protected String Row2String(Database db, String strSql, String strSpliter) {
        String strRet = "";
        try {
            Cursor rs = db.rawQuery(strSql, null);
            if (rs.getCount() > 0) {
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    String strValue = rs.getString(0);
                    if (strRet.isEmpty()) {
                        strRet = strValue;
                    } else {
                        strRet = strRet + strSpliter + strValue;
                    }
                    rs.moveToNext();
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * Reads year, stage count and region from film_main by numeric id, and category and actor
     * names from join tables by string film id, all in the film database rather than the user one.
     * With no film_main row the year and region stay empty and the stage count stays 0. Any
     * exception returns null rather than a partly filled object.
     */
    public MyFavoriteDB.FavoriteExternInfo getExternInfo(long nFilmAutoId, String strFilmId) {
        MyFavoriteDB.FavoriteExternInfo infoReturn = null;
        try {
            com.altevia.player.db.film.DaoSession daoSession = FilmDBUtil.getSession(getContext());
            Database db = daoSession.getDatabase();
            String strYear = "";
            String strRegion = "";
            int nStageCount = 0;
            // Only the first result row is read below.
            Cursor rs = db.rawQuery("select issue_time , stage_count , region from film_main where id=" + nFilmAutoId, null);

            if (rs.getCount() > 0) {
                rs.moveToFirst();
                strYear = rs.getString(0);
                nStageCount = rs.getInt(1);
                strRegion = rs.getString(2);
            }
            rs.close();

            // Escape single quotes so the id stays inside the SQL string literal
            String strEscapedId = strFilmId == null ? null : strFilmId.replace("'", "''");

            String strCategorySql = "select c.name from film_category fc inner JOIN category c on fc.category_id = c.id where fc.film_id = '" + strEscapedId + "'";
            // Categories are joined with "/" and actors with ",", e.g. "Drama/Comedy".
            String strCategorys = Row2String(db, strCategorySql, "/");

            String strActorSql = "select a.name from film_actor fa INNER JOIN actor a on fa.actor_id=a.id where fa.film_id = '" + strEscapedId + "'";
            String strActors = Row2String(db, strActorSql, ",");

            infoReturn = new MyFavoriteDB.FavoriteExternInfo();
            infoReturn.mActors = strActors;
            infoReturn.mCategory = strCategorys;
            infoReturn.mMaxStageCount = nStageCount;
            infoReturn.mYear = strYear;
            infoReturn.mRegion = strRegion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoReturn;
    }

    /**
     * Static total of favorite rows; it takes its own context, so callers need no instance.
     */
    public static long getCount(Context context) {
        DaoSession daoSession = getSession(context);
        MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
        QueryBuilder<MyFavorite> myFavoriteList = myFavoriteDao.queryBuilder();
        long nCount = myFavoriteList.count();
        return nCount;
    }

    public void restoreTVInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreTVFavorite();
            }
        });
        thread.start();
    }
    /**
     * Same read as restoreFavorite, but each row goes into a today, yesterday or earlier list by
     * DownloadUtils checks on its Create_time. The three lists are posted as 1513, 1514 and 1515,
     * followed by 1517 with the total. Each list keeps the descending time order, and empty lists
     * are still posted.
     */
    public int restoreTVFavorite() {
        int nCount = 0;
        List<MyFavoriteDB> arTodays = new ArrayList<MyFavoriteDB>();
        List<MyFavoriteDB> arYesdays = new ArrayList<MyFavoriteDB>();
        List<MyFavoriteDB> arEarlier = new ArrayList<MyFavoriteDB>();

        try {
            DaoSession daoSession = getSession(getContext());
            MyFavoriteDao myFavoriteDao = daoSession.getMyFavoriteDao();
            QueryBuilder<MyFavorite> myFavoriteResult = myFavoriteDao.queryBuilder().orderDesc(MyFavoriteDao.Properties.Create_time);
            List<MyFavorite> FavoriteList = myFavoriteResult.list();
            for (int i = 0; i < FavoriteList.size(); i++) {
                MyFavorite entity = FavoriteList.get(i);
                MyFavoriteDB dbTask = Entity2Favorite(entity);
                dbTask.mExternInfo = getExternInfo(dbTask.mFavoriteBase.mFilmAutoId, dbTask.mFavoriteBase.mFilmId);
                if (DownloadUtils.isInToday(dbTask.mFavoriteBase.mCreateTime)) {
                    arTodays.add(dbTask);
                } else if (DownloadUtils.isInYesday(dbTask.mFavoriteBase.mCreateTime)) {
                    arYesdays.add(dbTask);
                } else {
                    arEarlier.add(dbTask);
                }
                nCount++;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        int[] arMsgs = new int[]
                {
                        1513,
                        1514,
                        1515,
                };
        List<List<MyFavoriteDB>> arDatas = new ArrayList<>();
        arDatas.add(arTodays);
        arDatas.add(arYesdays);
        arDatas.add(arEarlier);
        // arMsgs and arDatas are paired by index, so this check keeps each list matched to its
        // event code; both hold three entries.
        if(arDatas.size()==arMsgs.length)
        {
            for(int i=0;i<arDatas.size();i++)
            {
                DownloadTaskEvent e = new DownloadTaskEvent(arMsgs[i], arDatas.get(i));
                postEvent(e);
            }
        }

        DownloadTaskEvent e = new DownloadTaskEvent(1517, nCount);
        postEvent(e);
        return nCount;
    }
}
