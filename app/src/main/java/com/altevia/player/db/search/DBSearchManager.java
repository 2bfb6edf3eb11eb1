/*
 * Stores the app's search history in a SQLite table through greenDAO. Each method first gets the
 * shared DaoSession from getDaoSession, which opens the database once and caches it in a static
 * field, and then works on the search_history table. Lookups, inserts and updates go through
 * SearchHistoryDao, while the distinct-word list, the count and the single-word delete run raw SQL
 * on the session's database. updateSearchHistory adds a row for a new word and, for a known word,
 * raises its counter and refreshes its time on the first matching row.
 */
package com.altevia.player.db.search;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevan.player.common.LogUtil;
import com.altevia.player.db.user.DaoMaster;
import com.altevia.player.db.user.DaoSession;
import com.altevia.player.db.user.SearchHistoryDao;
import com.altevia.player.db.user.bean.SearchHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;

public class DBSearchManager {
    private static DaoSession mDaoSession;
    private static String dbName = "search_history";
    private static final String TAG = "DBSearchManager";
    /**
     * The fixed-width pattern starts with the year, so the stored time strings sort as text in
     * time order, and the listing query's order by search_time relies on that.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Only the first call opens the database, so only its context is used. Later calls return the
     * cached session. The helper keeps the search history when the schema version goes up.
     */
    public static DaoSession getDaoSession(Context context){
        if (mDaoSession == null){
            // The empty anonymous subclass adds no behaviour of its own; the helper opens the
            // database under dbName.
            DaoMaster.OpenHelper openHelper = new DaoMaster.OpenHelper(context,dbName) {
            };
            // Opens the database file, creating it if needed, and this can throw if it cannot be
            // opened.
            SQLiteDatabase db = openHelper.getWritableDatabase();
            DaoMaster mDaoMaster = new DaoMaster(db);
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }

    // 根据search_words查询搜索记录
    public static List<SearchHistory> getSearchHistoryByKey(Context context, String keyword) {
        List<SearchHistory> list = null;
        DaoSession daoSession = getDaoSession(context);
        SearchHistoryDao mSearchHistoryDao = daoSession.getSearchHistoryDao();
        // The keyword must not be null; an empty keyword skips the query, and the method then
        // returns null rather than an empty list, so callers must check for null.
        if (!keyword.isEmpty()){
            Query<SearchHistory> query = mSearchHistoryDao.queryBuilder()
                    .where(SearchHistoryDao.Properties.Search_words.eq(keyword))
                    .build();
            list = query.list();
        }
        return list;
    }

    // 按搜索时间倒序查询不重复的搜索词，最多limit条
    public static List<String> queryAllSearchHistory(Context context, int limit) {
        DaoSession daoSession = getDaoSession(context);
        daoSession.getSearchHistoryDao();
        // Newest search_time comes first, ties go by search_times ascending, and limit caps the
        // rows, so a limit of 5 returns at most five words.
        String sqlStr = "select DISTINCT search_words from search_history order by search_time desc , search_times limit %d";
        // Locale.ROOT keeps the digits of %d in ASCII whatever the device locale, so the SQL stays
        // valid.
        sqlStr = String.format(Locale.ROOT, sqlStr, limit);
        List<String> resultList = new ArrayList<String>();
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlStr, null);
        if (cursor.getCount()>0){
            // A new cursor sits before the first row, so this step moves to row 0, and the loop
            // then reads column 0 until it passes the last row.
            cursor.moveToNext();
            while (!cursor.isAfterLast()){
                resultList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return resultList;
    }

    // 查询搜索词表中不重复的搜索词的总数
    public static Integer querySearchHistoryWordsCount(Context context) {
        getDaoSession(context);
        String sqlStr = "select count(distinct search_words) from search_history";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sqlStr, null);
        // count() always returns exactly one row, so moving to the first row is enough; rows with
        // a null search_words are not counted.
        cursor.moveToFirst();
        int count_result = cursor.getInt(0);
        cursor.close();
        return count_result;
    }

    // 更新搜索词：当要增加的搜索词在search_history表中已经存在，则搜索累计次数加1，否则在表中新增此搜索词条
    public static void updateSearchHistory(Context context, String search_wrods) {
        List<SearchHistory> keyWordsList = null;
        DaoSession daosession = getDaoSession(context);
        SearchHistoryDao mSearchHistoryDao = daosession.getSearchHistoryDao();
        if (search_wrods != null){
            if (!search_wrods.isEmpty()){
                // This runs only for a non-empty word, so for null or empty input keyWordsList
                // stays null and neither branch below runs.
                Query<SearchHistory> query = mSearchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.Search_words.eq(search_wrods)).build();
                keyWordsList = query.list();
            }
        }

        // Only the first match is used: a new entity with that row's id, its count plus one and
        // the current time replaces the stored row, so a word searched 3 times becomes 4 with a
        // new timestamp.
        if (search_wrods != null && keyWordsList != null && keyWordsList.size() != 0){
            // 更新
            SearchHistory mSearchHistory = new SearchHistory(keyWordsList.get(0).getId(),
                    search_wrods,
                    keyWordsList.get(0).getSearch_times() + 1,
                    sdf.format(new Date()));
            mSearchHistoryDao.update(mSearchHistory);
            Log.d(TAG,"更新词成功");

        } else if (search_wrods != null && search_wrods.length() != 0){
            // 插入新词
            SearchHistory mSearchHistory = new SearchHistory(null, search_wrods, 1, sdf.format(new Date()));
            Long result = mSearchHistoryDao.insert(mSearchHistory);
            Log.d(TAG,"insert成功"+ result);
        }
    }

    // 删除SearchHistory全表记录
    public static void deleteSearchHistory(Context context){
        DaoSession daoSession = getDaoSession(context);
        SearchHistoryDao mSearchHistoryDao = daoSession.getSearchHistoryDao();
        mSearchHistoryDao.deleteAll();
    }

    // 删除SearchHistory指定记录
    public static void deleteSearchWord(Context context, String word) {
        DaoSession daoSession = getDaoSession(context);
        Database db = daoSession.getDatabase();
        // The word is bound as a parameter, not spliced into the SQL, and every row holding
        // exactly this word is removed.
        String sql = "delete from search_history where search_words = ?";
        try{
            db.execSQL(sql, new Object[]{word});
        }catch(SQLException ex){
            String strError = ex.getMessage();
            LogUtil.e(strError);
            ex.printStackTrace();
        }
    }
}
