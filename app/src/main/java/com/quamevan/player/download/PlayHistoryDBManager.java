/*
 * Wraps the greenDAO play-history table. Film rows are written by saveNewHistory, keyed on film
 * and stage, and by updateStatus. Url rows with no film are written by savePlayPos. The restore
 * calls read film rows only, newest play time first, and report them as DownloadTaskEvents, ending
 * with a count event. The InThread variants run the same work on a new thread and return at once.
 * Each call gets a DAO from the session that DBManagerBase provides.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.PlayHistoryDao;
import com.altevia.player.db.user.bean.PlayHistory;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.download.control.DownloadUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the play_history table. One row per film and stage; playing it again moves it
 * to the top. The restore and delete-in-thread calls answer only with posted DownloadTaskEvents.
 */
public class PlayHistoryDBManager extends DBManagerBase {

    /**
     * Payload of 1106: new play position of a stored row.
     */
    public static class PlayHistoryStatus {
        /**
         * Row id of the history entry whose position changed.
         */
        public long mAutoId;
        public long mPlaySeconds;

        public PlayHistoryStatus(long nAutoId, long nPlaySeconds) {
            mAutoId = nAutoId;
            mPlaySeconds = nPlaySeconds;
        }
    }

    public PlayHistoryDBManager(Context context) {
        super(context);
    }

    private PlayHistoryDao getDao() {
        return getSession(getContext()).getPlayHistoryDao();
    }

    /**
     * Copies every field into the given entity and returns that same entity. The row id and play
     * time are left unchanged.
     */
    public PlayHistory history2Entity(PlayHistoryBase his, PlayHistory entity) {
        entity.setFilm_auto_id(his.mFilmAutoId);
        entity.setFilm_id(his.mFilmId);
        entity.setName(his.mName);
        entity.setFilm_stage_id(his.mFilm_stage_id);
        entity.setFilm_stage_name(his.mFilm_stage_name);
        entity.setFilm_stage_index(his.mFilm_stage_index);
        entity.setPlay_seconds(his.mPlay_seconds);
        entity.setFilm_seconds(his.mFilm_seconds);
        entity.setImageurl(his.mImage_url);
        entity.setLocal_path(his.mLocal_path);
        entity.setDownload_url(his.mDownload_url);
        entity.setFilm_group_flag(his.mGroupFlag);
        return entity;
    }

    public PlayHistoryDB Entity2History(PlayHistory entity) {
        PlayHistoryDB dbHis = new PlayHistoryDB();
        // The entity must already have an id, loaded or inserted, since the Long id is unboxed
        // here.
        dbHis.mAutoId = entity.getId();
        // A missing play time reads as 0.
        dbHis.play_time = entity.getPlay_time() == null ? 0 : entity.getPlay_time();
        dbHis.mHistoryBase = new PlayHistoryBase();
        dbHis.mHistoryBase.copyValues(entity);
        return dbHis;
    }

    /**
     * Upsert keyed on film and stage; the play time is set to now.
     */
    public PlayHistoryDB saveNewHistory(PlayHistoryBase his) {
        PlayHistoryDao dao = getDao();
        List<PlayHistory> arFound = dao.queryBuilder()
                .where(PlayHistoryDao.Properties.Film_auto_id.eq(his.mFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_id.eq(his.mFilm_stage_id))
                .list();
        // When several rows match, the first one returned is updated and the rest are left alone.
        PlayHistory entity = arFound.size() > 0 ? arFound.get(0) : new PlayHistory();
        history2Entity(his, entity);
        entity.setPlay_time(getCurTime());
        // A null id means the row is new. greenDAO sets the new key on insert, so Entity2History
        // below can read it.
        if (entity.getId() == null) {
            dao.insert(entity);
        } else {
            dao.update(entity);
        }
        return Entity2History(entity);
    }

    /**
     * Where the browser's player left a url (1124): that url's own row (no film), upserted, so
     * PlayHistoryHelper.getPos finds it; the play time is set to now.
     */
    public void savePlayPos(String url, long duration, long position) {
        // Rows with no film id are the browser player's url rows. Film rows with the same url are
        // never touched here, and the restore calls skip these rows.
        List<PlayHistory> arFound = getDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Download_url.eq(url),
                        PlayHistoryDao.Properties.Film_auto_id.isNull())
                .list();
        PlayHistory entity = arFound.size() > 0 ? arFound.get(0) : new PlayHistory();
        entity.setDownload_url(url);
        entity.setFilm_seconds(duration);
        entity.setPlay_seconds(position);
        entity.setPlay_time(getCurTime());
        // insertOrReplace covers both the new entity and the one found, so no id check is needed.
        getDao().insertOrReplace(entity);
    }

    public void updateStatus(long nAutoId, long nPlaySeconds) {
        PlayHistoryDao dao = getDao();
        // An unknown id loads null and the call does nothing.
        PlayHistory entity = dao.load(nAutoId);
        if (entity != null) {
            entity.setPlay_seconds(nPlaySeconds);
            // The play time is refreshed as well, so the row moves to the top of the newest-first
            // lists.
            entity.setPlay_time(getCurTime());
            dao.update(entity);
        }
    }

    public void deleteHistory(long nAutoId) {
        getDao().deleteByKey(nAutoId);
    }

    /**
     * Deletes the selected rows by row id, then posts 1109.
     */
    public void deleteHistoryInThread(final ArrayList<DownloadDatasProvider.TaskRequestDelete> arAutoIdList) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rows are deleted one at a time, not in one transaction; 1109 is posted only
                // after the loop ends.
                for (int i = 0; i < arAutoIdList.size(); i++) {
                    deleteHistory(arAutoIdList.get(i).mAutoId);
                }
                postEvent(new DownloadTaskEvent(1109, null));
            }
        });
        thread.start();
    }

    public void restoreInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreHistory();
            }
        });
        thread.start();
    }

    /**
     * Posts 1102 for each film row (not the browser player's url rows), newest first, then 1103 with the count.
     */
    public int restoreHistory() {
        // The 1103 count is posted even when the query throws, carrying the number of rows posted
        // so far.
        int nCount = 0;
        try {
            List<PlayHistory> arHistory = getDao().queryBuilder()
                    .where(PlayHistoryDao.Properties.Film_auto_id.isNotNull())
                    .orderDesc(PlayHistoryDao.Properties.Play_time).list();
            for (PlayHistory entity : arHistory) {
                // Each row is posted on its own, so listeners get the rows in play-time order,
                // newest first.
                postEvent(new DownloadTaskEvent(1102, Entity2History(entity)));
                nCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postEvent(new DownloadTaskEvent(1103, nCount));
        return nCount;
    }

    public void restoreTVInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                restoreTVHistory();
            }
        });
        thread.start();
    }

    /**
     * Like restoreHistory, but as three lists (today 1113, yesterday 1114, earlier 1115) and a
     * closing 1117 with the count.
     */
    public int restoreTVHistory() {
        int nCount = 0;
        // The three lists and the count are always posted, even when empty or after an exception,
        // so a listener always gets all four events.
        List<PlayHistoryDB> arTodays = new ArrayList<>();
        List<PlayHistoryDB> arYesdays = new ArrayList<>();
        List<PlayHistoryDB> arEarlier = new ArrayList<>();
        try {
            List<PlayHistory> arHistory = getDao().queryBuilder()
                    .where(PlayHistoryDao.Properties.Film_auto_id.isNotNull())
                    .orderDesc(PlayHistoryDao.Properties.Play_time).list();
            for (PlayHistory entity : arHistory) {
                PlayHistoryDB dbHis = Entity2History(entity);
                // Today is checked first, then yesterday, and everything else goes to earlier.
                if (DownloadUtils.isInToday(dbHis.play_time)) {
                    arTodays.add(dbHis);
                } else if (DownloadUtils.isInYesday(dbHis.play_time)) {
                    arYesdays.add(dbHis);
                } else {
                    arEarlier.add(dbHis);
                }
                nCount++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postEvent(new DownloadTaskEvent(1113, arTodays));
        postEvent(new DownloadTaskEvent(1114, arYesdays));
        postEvent(new DownloadTaskEvent(1115, arEarlier));
        postEvent(new DownloadTaskEvent(1117, nCount));
        return nCount;
    }

    /**
     * The last played film row, or null when there is none.
     */
    public PlayHistoryDB getRecentlyPlayHistory() {
        // Returns the film row with the highest play time; url rows are left out.
        List<PlayHistory> arHistory = getDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_auto_id.isNotNull())
                .orderDesc(PlayHistoryDao.Properties.Play_time).limit(1).list();
        return arHistory.size() > 0 ? Entity2History(arHistory.get(0)) : null;
    }

    /**
     * Returns the number of rows deleted.
     */
    public int deleteAllHistory() {
        PlayHistoryDao dao = getDao();
        // Counts and clears the whole table, url rows included. The count comes from before the
        // delete.
        int nCount = (int) dao.count();
        dao.deleteAll();
        return nCount;
    }

    public int deleteHistoryByFilmId(String strFilmId) {
        List<PlayHistory> arFound = getDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_id.eq(strFilmId)).list();
        // All matching rows go in one transaction, and the return value is how many were found.
        getDao().deleteInTx(arFound);
        return arFound.size();
    }

    /**
     * The last played stage of the film, or null.
     */
    public PlayHistory getPlayHistory(String strFilmId) {
        List<PlayHistory> arFound = getDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_id.eq(strFilmId))
                .orderDesc(PlayHistoryDao.Properties.Play_time).limit(1).list();
        return arFound.size() > 0 ? arFound.get(0) : null;
    }

    /**
     * The film's row for that stage index, or null.
     */
    public PlayHistory getPlayHistory(String strFilmId, Long nStageIndex) {
        // Matches on stage index, not stage id. When several rows share film and index, the newest
        // one wins.
        List<PlayHistory> arFound = getDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_id.eq(strFilmId),
                        PlayHistoryDao.Properties.Film_stage_index.eq(nStageIndex))
                .orderDesc(PlayHistoryDao.Properties.Play_time).limit(1).list();
        return arFound.size() > 0 ? arFound.get(0) : null;
    }

    /**
     * Saved play position of a film's stage, 0 when none is stored.
     */
    public static long getPlayseconds(Context context, long nFilmAutoId, long nStageIndex) {
        // A static version that needs only a context, so callers can use it without creating a
        // manager.
        QueryBuilder<PlayHistory> query = getSession(context).getPlayHistoryDao().queryBuilder()
                .where(PlayHistoryDao.Properties.Film_auto_id.eq(nFilmAutoId),
                        PlayHistoryDao.Properties.Film_stage_index.eq(nStageIndex))
                .orderDesc(PlayHistoryDao.Properties.Play_time).limit(1);
        List<PlayHistory> arFound = query.list();
        // A row with a null position counts the same as no row: both give 0.
        if (arFound.size() > 0 && arFound.get(0).getPlay_seconds() != null) {
            return arFound.get(0).getPlay_seconds();
        }
        return 0;
    }
}
