/*
 * Reads the film catalogue database and returns channels, categories, regions, paged film lists,
 * keyword search results, recommended names and typed-prefix matches. Every method gets a
 * DaoSession from FilmDBUtil, builds a raw SQL string and runs it with rawQuery. It then walks the
 * cursor row by row into beans or strings. Most methods catch failures, report them through
 * MobclickAgent or print the stack trace, and return whatever rows were already read. The filter
 * queries use the isEmptyFilterCondition helpers to decide which WHERE clauses to add. The keyword
 * search keeps the static lastOffSetMap between calls to remember which of its two queries served
 * the previous page.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.umeng.analytics.MobclickAgent;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.Region;
import com.altevia.player.db.search.SearchResultInfo4TV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * All members are static, so each query gets its session through getSession rather than from
 * instance state.
 */
public class DBFilmManager
{
    private static final String TAG = "DBFilmManager";
    private static DaoSession daoSession;
    /**
     * Shared by all calls of loadVideoInfoBySearchWords in the process. It holds the offset of the
     * previous page under last_offset and the SQL template that produced it under last_sqlStr.
     */
    private static Map lastOffSetMap = new HashMap();
    /**
     * Delegates to FilmDBUtil on every call; the methods below ask for a session per query instead
     * of keeping one.
     */
    public static DaoSession getSession(Context context)
    {
        return FilmDBUtil.getSession(context);

    }

    /**
     * Returns every channel row through the greenDAO query builder; no ordering is set, so rows
     * come in the order the database yields them.
     */
    public static List<Channel> getChannel(Context context)
    {
        DaoSession daoSession = getSession(context);

        ChannelDao channelDao = daoSession.getChannelDao();
        QueryBuilder<Channel> queryBuilder = channelDao.queryBuilder();

        return queryBuilder.list();
    }

    /**
     * Loads the channel by primary key. greenDAO's load returns null when no row has that id, so
     * getName then throws, and nothing here catches it.
     */
    public static String getChannelNameById(Context context, Long channel_id){
        DaoSession daoSession = getSession(context);

        ChannelDao channelDao = daoSession.getChannelDao();

        String name =  channelDao.load(channel_id).getName();

        return name;
    }




    /**
     * Builds the category list for one channel, heaviest weight first. A channel_id of -1 instead
     * takes categories of channels 1 and 2 that have a positive weight. The %s slot receives the
     * optional weight cap. For example, channel_id 3 with isFilterSpecial true runs "select * from
     * category where channel_id = 3 and weight < 10000 order by weight desc".
     */
    public static List<Category> getCategory(Context context, Long channel_id,boolean isFilterSpecial)
    {
        List<Category> listResult = new ArrayList<Category>();

        String strSql;
        // Comparing the Long with -1 unboxes it, and this runs before the try block, so a null
        // channel_id throws to the caller.
        if(channel_id != -1) {
            strSql = "select * from category where channel_id = " + channel_id + " %s order by weight desc";
        } else {
            strSql = "select * from category where (channel_id = 1 or channel_id = 2) and weight > 0 %s order by weight desc";
        }
          // The cap is filled after the branch so both templates share it; when isFilterSpecial is
          // false the slot becomes an empty string and the query keeps every weight.
          strSql = String.format(strSql,isFilterSpecial ?"and weight < 10000":"");
            try
            {
                    DaoSession daoSession = getSession(context);
                    Database db = daoSession.getDatabase();

                    Cursor cursor = db.rawQuery(strSql, null);

                    // The cursor starts before the first row, so a single moveToNext lands on row
                    // 0, just as moveToFirst would.
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToNext();
                        while (!cursor.isAfterLast())
                        {
                            // readEntity maps columns by position starting at index 0, so it
                            // depends on select * returning the category columns in the order the
                            // DAO expects.
                            Category category = daoSession.getCategoryDao().readEntity(cursor, 0);
                            listResult.add(category);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
            }catch (Exception e){
                // Failures are reported and the rows read so far are returned, so callers get a
                // partial or empty list rather than an exception.
                MobclickAgent.reportError(context, e);
            }

            return listResult;
    }


    /**
     * Lists every region sorted by id, using the same cursor walk as getCategory.
     */
    public static List<Region> getRegion(Context context)
    {
        List<Region> listResult = new ArrayList<Region>();
        try
        {
            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();
            String sqlStr = "select * from region order by id";
            Cursor cursor = db.rawQuery(sqlStr, null);

            if (cursor.getCount() > 0)
            {
                cursor.moveToNext();
                while (!cursor.isAfterLast())
                {
                    Region region = daoSession.getRegionDao().readEntity(cursor, 0);
                    listResult.add(region);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (Exception e){
            MobclickAgent.reportError(context, e);
        }
        return listResult;
    }

    /**
     * Returns null, not an empty list, when filterByCore is false. Otherwise it pages through
     * film_main by score, highest first. A channel_id of -1 covers every channel; any other value
     * restricts the query to that channel.
     */
    public static  List<SearchResultInfo4TV>   loadVideoInfoFilterByCore4TV(Context context, Long channel_id, boolean  filterByCore, int offset, int limit){
        List<SearchResultInfo4TV> filmInfoList =  new ArrayList<SearchResultInfo4TV>();
        if(!filterByCore){
            filmInfoList = null;
        }else {

            String strSubSql ;
            if(channel_id == -1){
                strSubSql = "select DISTINCT  FILM_ID ,ID , NAME , IMAGEURL from film_main  order by score desc limit %d offset %d" ;
            }else
                strSubSql = "select DISTINCT  FILM_ID , ID ,  NAME , IMAGEURL from film_main where channel_id = "+channel_id+" order by score desc limit %d offset %d" ;

            // Locale.ROOT keeps %d as plain ASCII digits whatever the device locale, so the SQL
            // stays valid. Limit fills the first slot and offset the second; limit 20 with offset
            // 40 returns rows 41 to 60.
            String strExecSql = String.format(Locale.ROOT, strSubSql, limit, offset);

            try
            {
                DaoSession daoSession = getSession(context);

                Cursor cursor = daoSession.getDatabase().rawQuery(strExecSql, null);

                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        SearchResultInfo4TV itemFilm = new SearchResultInfo4TV();
                        // readDB fills the bean from the current row, so this select keeps the
                        // same four columns (FILM_ID, ID, NAME, IMAGEURL) as
                        // loadVideoInfoByFilter4TV.
                        itemFilm.readDB(cursor);

                        if (itemFilm != null )
                        {
                            filmInfoList.add(itemFilm);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            catch (Exception e)
            {
                MobclickAgent.reportError(context, e);
            }
        }
        return filmInfoList;
    }



    /**
     * Pages through films matching a category, region, release year and score for the TV screen.
     * When none of the four filters is set, it runs a plain channel query ordered by release time.
     * Otherwise it assembles a WHERE clause one condition at a time, binding region and exact year
     * as arguments. It groups by film_id so each film appears once.
     */
    public static  List<SearchResultInfo4TV>   loadVideoInfoByFilter4TV(Context context, Long channel_id, Long category_id, String region_name , String issue_time,
    Double filter_score ,String filter_score_str,int offset, int limit){

        // Start time used only by the log lines below, which print the elapsed whole seconds after
        // each stage.
        Long  time =  System.currentTimeMillis();
        List<SearchResultInfo4TV> filmInfoList =  new ArrayList<SearchResultInfo4TV>();
        // Bind values are added in the same order as their ? placeholders are appended to
        // strWhere, which rawQuery requires.
        List<String> args = new ArrayList<String>();

        boolean bIsAll = false;

        //如果全部为空，即全部都不选中，传过来之前已经选中“全部”。他们返回的都是 -1或者null  本来region_name 传过来有两或类型一个是null 一个是“全部”
        if( isEmptyFilterConditionLong(category_id)  && isEmptyFilterConditionString(issue_time) && isEmptyFilterConditionString(region_name) && isEmptyFilterConditionDouble(filter_score))
            bIsAll = true;
        String strSubSql ;
        if(bIsAll){
            if(channel_id == -1){
                strSubSql = "select DISTINCT  FILM_ID ,ID , NAME , IMAGEURL from film_main  order by issue_time desc limit %d offset %d" ;
            }else
                 strSubSql = "select DISTINCT  FILM_ID , ID ,  NAME , IMAGEURL from film_main where channel_id = "+channel_id+" order by issue_time desc limit %d offset %d";
            // 返回  FILM_ID , ID ,  NAME , IMAGEURL
        }else{
            strSubSql= " select  fm.FILM_ID , fm.ID , fm.NAME , fm.IMAGEURL from  film_main fm ";

            String strWhere = "";

            String strOrderBy = " order by fm.issue_time desc ";

            // A category filter replaces the channel filter, because the else branch adds the
            // channel condition only when no category is set. That branch also requires a positive
            // channel_id, so -1 or 0 leaves films of every channel.
            if(!isEmptyFilterConditionLong(category_id)){
                // Each condition prepends " and " only when strWhere already holds text. This lets
                // the conditions combine in any subset without a leading and.
                if(strWhere.length() > 0)
                    strWhere += " and ";

                strWhere += " fm.FILM_ID in ( select fc.FILM_ID from  film_category fc where fc.category_id = "+category_id+") ";
            }else if(channel_id > 0){
                if(strWhere.length() > 0)
                    strWhere += " and ";

                strWhere += " fm.channel_id="+channel_id;
            }

            if(!isEmptyFilterConditionString(region_name)) {
                if(strWhere.length() > 0)
                    strWhere += " and ";

                strWhere += " fm.region=? ";
                args.add(region_name);
            }

            if(!isEmptyFilterConditionString(issue_time)) {
                String issue_time_end = issue_time ;
                // The 更早 choice matches every film released eight or more years before the current
                // year. If Calendar reports year Y, the clause becomes fm.issue_time <= Y-8.
                if(issue_time.equals("更早") ) {
                    Calendar cal  = Calendar.getInstance();
                    int year =  cal.get(Calendar.YEAR);
                    issue_time_end = String.valueOf(year - 8);

                    if(strWhere.length() > 0)
                    strWhere += " and ";

                    // The bound is computed here from the calendar, so it is appended as a number
                    // rather than bound as an argument.
                    strWhere += " fm.issue_time <= "+issue_time_end +"";
                }else{
                    if(strWhere.length() > 0)
                    strWhere += " and ";
                    strWhere += " fm.issue_time = ?";
                    args.add(issue_time_end);
                }
                // Any release-year filter drops the issue_time ordering. Rows then come in
                // whatever order the grouped query returns, unless the score filter sets one
                // below.
                strOrderBy = "";
            }


            // The score filter keeps the band from just above filter_score up to one point higher.
            // For example, 7.0 yields "fm.score <= 8.0 and fm.score > 7.0". It also switches
            // ordering to score descending, overriding the choice above.
            if(!isEmptyFilterConditionDouble(filter_score) && filter_score > 0) {
                if(strWhere.length() > 0)
                    strWhere += " and  ";

                strWhere += " (fm.score <= "+(filter_score+1) +" and fm.score > "+filter_score+") ";
                strOrderBy =" order by fm.score desc";
            }


            if(strWhere.length() > 0 )
            strWhere = " where " + strWhere ;

            // strOrderBy is either empty or padded with spaces, so the group by, order by and
            // limit clauses never run together. Limit and offset stay as %d until formatted below.
            strSubSql = strSubSql + strWhere + " group by fm.film_id " + strOrderBy + " limit %d offset %d";

        }

        String strExecSql = String.format(Locale.ROOT, strSubSql, limit, offset);
        LogUtil.d("筛选sql--" + strExecSql);

        try
        {
            if(FilterAskCountManager.getIsCancel()){
            }

            LogUtil.d("筛选时间111--" + (System.currentTimeMillis() - time) / 1000);
            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();

            // With no region and no exact year, an empty array is passed and the query has no
            // placeholders.
            Cursor cursor = db.rawQuery(strExecSql, args.toArray(new String[args.size()]));

            LogUtil.d("筛选时间222--" + (System.currentTimeMillis() - time) / 1000);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    if(FilterAskCountManager.getIsCancel()){
                    }

                    SearchResultInfo4TV itemFilm =  new SearchResultInfo4TV();
                    itemFilm.readDB(cursor);

                    if (itemFilm != null )
                    {
                        filmInfoList.add(itemFilm);
                    }
                    cursor.moveToNext();
                }
            }
            LogUtil.d("筛选时间333--" + (System.currentTimeMillis() - time) / 1000);
            cursor.close();
        }
        catch (Exception e)
        {
            // As elsewhere, a failure is reported and the rows collected so far are returned.
            MobclickAgent.reportError(context, e);
        }

        return  filmInfoList;
    }



    /**
     * Returns FilmInfo rows that carry each film's actor names and category names, each list
     * joined by $ through correlated group_concat subqueries. Unlike loadVideoInfoByFilter4TV, it
     * filters region by region id and takes issue_time either as a single value or as a
     * comma-separated pair. It applies no score filter.
     */
    public static  List<FilmDBUtil.FilmInfo>   loadVideoInfoByFilter(Context context, Long channel_id, Long category_id, String region_id ,
                                                               String issue_time, int offset, int limit){

        String strSubSql = "select fm.id, fm.name, fm.issue_time, fm.score, fm.imageurl, fm.region ," +
                " (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor," +
                " (select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category " +
                " from  film_main fm ";
        String strWhere = "";
        List<String> args = new ArrayList<String>();

        String strOrderBy = " order by fm.issue_time desc ";
        // A channel_id of -1 restricts results to films with a positive source_flag. This is
        // always the first condition, so it is added without a leading and.
        if(channel_id == -1){
            if(strWhere.length() > 0) strWhere += "and";
            strWhere += "fm.source_flag >0";
        }

        if(!isEmptyFilterConditionLong(category_id)){
            if(strWhere.length() > 0)
                strWhere += " and ";

            strWhere += " fm.film_id in (select fc.film_id from film_category fc where fc.category_id = "+category_id+")";
        }else if(channel_id > 0){
            if(strWhere.length() > 0)
                strWhere += " and ";

            strWhere += " fm.channel_id= "+channel_id;
        }

        if(!isEmptyFilterConditionString(region_id)) {
            if(strWhere.length() > 0)
                strWhere += " and ";

            // The region id is bound and turned into a region name through the region table,
            // because film_main stores the name.
            strWhere += " fm.region in (select name from region where id = ?)";
            args.add(region_id);
        }

        if(!isEmptyFilterConditionString(issue_time)) {
                // issue_time arrives either as a single value or as "更早,Y". In the 更早 case the
                // second part is the upper bound, giving fm.issue_time <= Y; otherwise the first
                // part is matched exactly. A 更早 value with no comma has only one element, so
                // reading index 1 throws.
                String[] issue_time_arr = issue_time.split(",");

            if(issue_time_arr[0].equals("更早") ) {
                String issue_time_end = issue_time_arr[1];

                if(strWhere.length() > 0)
                    strWhere += " and ";

                strWhere += " fm.issue_time <= ?";
                args.add(issue_time_end);
            }else{
                String issue_time_end = issue_time_arr[0];

                if(strWhere.length() > 0)
                    strWhere += " and ";

                strWhere += " fm.issue_time = ?";
                args.add(issue_time_end);
            }
            strOrderBy = "";
        }


        if(strWhere.length() > 0 )
            strWhere = " where " + strWhere;

        // When strOrderBy is empty, the trailing space of the group by clause keeps "limit"
        // separated from the previous word.
        strSubSql = strSubSql + strWhere + " group by fm.film_id " + strOrderBy + "limit %d offset %d";

        String strExecSql = String.format(Locale.ROOT, strSubSql, limit, offset);
        Log.d(TAG,"loadVideoInfoByFilter:---"+strExecSql);
        // The session is obtained outside the try block, so a failure here reaches the caller.
        DaoSession daoSession = getSession(context);
        Database db = daoSession.getDatabase();

        List<FilmDBUtil.FilmInfo> filmInfoList = new ArrayList<FilmDBUtil.FilmInfo>();
        try {
            Cursor cursor = db.rawQuery(strExecSql, args.toArray(new String[args.size()]));

            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                while (!cursor.isAfterLast()) {
                    // The select list here is fixed rather than built by
                    // getFilmMainSelectingColumn, and no display state is passed to read.
                    filmInfoList.add(new FilmDBUtil.FilmInfo().read(cursor, 0,null));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (SQLException e){
            MobclickAgent.reportError(context,e);
        }
        return filmInfoList;
    }

    /**
     * Treats null, empty, "-1" and any text containing 全部 as no filter. For example, "-1" and
     * "全部地区" both count as empty, while "abc" does not.
     */
    public static boolean isEmptyFilterConditionString(String strCondition){
        boolean  bRet = false;
        if(strCondition == null || strCondition.length() == 0 || strCondition.equals("") || strCondition.equals("-1") || strCondition.indexOf("全部")>=0 )
            bRet = true;

        return bRet;
    }

    /**
     * The null check runs before the Long is unboxed, so null counts as empty instead of throwing;
     * -1 means no selection.
     */
    public static boolean isEmptyFilterConditionLong(Long longCondition){
        if(longCondition == null || longCondition == -1L )
            return true;
        else
            return false;
    }

    /**
     * Null, -1 and 0 all count as empty. The comparison with -1L widens to double, so -1.0
     * matches.
     */
    public static boolean isEmptyFilterConditionDouble(Double doubleCondition){
        if(doubleCondition == null || doubleCondition == -1L  || doubleCondition == 0)
            return true;
        else
            return false;
    }

    /**
     * Counts distinct films under the same channel, category, region and issue_time conditions as
     * loadVideoInfoByFilter, so a pager's total matches the pages it loads. The two clause
     * builders must be kept in step.
     */
    public static int getCountVideoInfoByFilter(Context context, Long channel_id, Long category_id, String region_id , String issue_time){
        String strSubSql = "select count( distinct fm.film_id) from film_main fm ";
        String strWhere = "";
        List<String> args = new ArrayList<String>();

        if(channel_id == -1){
            if(strWhere.length() > 0) strWhere += "and";
            strWhere += "fm.source_flag >0";
        }

        if(!isEmptyFilterConditionLong(category_id)){
            if(strWhere.length() > 0)
                strWhere += " and ";

            strWhere += " fm.film_id in (select fc.film_id from film_category fc where fc.category_id = "+category_id+")";
        }else if(channel_id > 0){
            if(strWhere.length() > 0)
            strWhere += " and ";

            strWhere += " fm.channel_id= "+channel_id;
        }

        if(!isEmptyFilterConditionString(region_id)) {
            if(strWhere.length() > 0)
            strWhere += " and ";

            strWhere += " fm.region in (select name from region where id = ?)";
            args.add(region_id);
        }

        if(!isEmptyFilterConditionString(issue_time)) {
            String[] issue_time_arr = issue_time.split(",");

            if(issue_time_arr[0].equals("更早") ) {
                String issue_time_end = issue_time_arr[1];

                if(strWhere.length() > 0)
                strWhere += " and ";

                strWhere += " fm.issue_time <= ?";
                args.add(issue_time_end);
            }else{
                String issue_time_end = issue_time_arr[0];

                if(strWhere.length() > 0)
                strWhere += " and ";

                strWhere += " fm.issue_time = ?";
                args.add(issue_time_end);
            }
        }

        if(strWhere.length() > 0 )
            strWhere = " where " + strWhere;

        strSubSql = strSubSql + strWhere ;

        // The count query has no limit or offset, so it is run as built, without String.format.
        String strExecSql = strSubSql ;
        Log.d(TAG,"getCountVideoInfoByFilter:---"+strExecSql);
        DaoSession daoSession = getSession(context);
        Database db = daoSession.getDatabase();

        int count_result  = 0;
        try {
            Cursor cursor = db.rawQuery(strExecSql, args.toArray(new String[args.size()]));

                // A count query always yields exactly one row, so the cursor is read without
                // checking getCount. If an SQLException is caught, the result stays 0.
                cursor.moveToFirst();
                Log.d(TAG, "getCountVideoInfoByFilter: count："+cursor.getInt(0));
                count_result = cursor.getInt(0);
                cursor.close();

        }catch (SQLException e){
            MobclickAgent.reportError(context,e);
        }
        return count_result;
    }

    /**
     * Finds films whose name exactly equals any of the names packed into search_words, separated
     * by ###, newest first. The whole body synchronizes on the given Context, so concurrent calls
     * that pass the same Context run one at a time.
     */
    public static  List<SearchResultInfo4TV>   loadVideoInfoBySearchWords4TV(Context context, String search_words,  int offset, int limit){
        synchronized(context) {
            String sqlStr = "select * from film_main fm %s group by fm.film_id order by fm.issue_time desc limit %d offset %d";
            String sqlWhere = "";
            List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();
            if (search_words.length() > 0) {
                // "A###B" builds "where fm.name = 'A' or fm.name = 'B'"; empty parts are skipped.
                // Input made only of separators splits into no parts, so no where clause is added
                // and the query pages through all films.
                String[] strArr = search_words.split("###");
                for (String str : strArr) {
                    if (str.length() > 0) {
                        // Quotes are doubled so the name stays a single SQL literal
                        String escapedStr = str.replace("'", "''");
                        if (sqlWhere.length() <= 0) {
                            sqlWhere = " where fm.name = '" + escapedStr + "' ";
                        } else {
                            sqlWhere = sqlWhere + " or fm.name = '" + escapedStr + "' ";
                        }

                    }
                }

                // The %s slot takes the where clause, then limit and offset fill the two %d slots
                // in that order.
                sqlStr = String.format(Locale.ROOT, sqlStr, sqlWhere, limit, offset);
                if (search_words != null && search_words.length() > 0) {
                    try {
                        DaoSession daoSession = getSession(context);
                        Cursor cursor = daoSession.getDatabase().rawQuery(sqlStr, null);
                        if (cursor.getCount() > 0) {
                            cursor.moveToNext();
                            while (!cursor.isAfterLast()) {
                                // The query selects every column, so the full FilmMain entity is
                                // read and only id, film_id, name and image URL are copied into
                                // the result.
                                FilmMain entity = daoSession.getFilmMainDao().readEntity(cursor, 0);

                                if (entity != null) {
                                    SearchResultInfo4TV itemFilm = new SearchResultInfo4TV(entity.getId(), entity.getFilm_id(), entity.getName(), entity.getImageurl());
                                    filmInfoList.add(itemFilm);
                                }
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        MobclickAgent.reportError(context,e);
                    }
                }
            }

            return filmInfoList;
        }
    }
    /**
     *根据关键字搜索影片
     * @param search_words  搜索关键字
     */
    public static  List<FilmDBUtil.FilmInfo>   loadVideoInfoBySearchWords(Context context, String search_words, int offset , int limit, Map<String,Boolean> columnDisplayState){
        // Searches film names containing search_words first. When that finds nothing, it searches
        // films whose actors' names contain the words. The outcome is tied to lastOffSetMap: later
        // pages reuse whichever template served the previous page. Worked trace: at offset 0, if
        // the name query is empty, the actor query runs and is stored. A following call at offset
        // 20 then runs only the stored actor template.
        synchronized(context) {
            List<String> sqlList = new ArrayList<>();

            Boolean bIfRMDuplicate = UtilBase.getValue(columnDisplayState,"ifRMDuplicate", true);

            // In "%%%s%%" the doubled percent signs survive String.format as literal %, so the
            // words "ab" become "like '%ab%'". The selected film_main columns come from
            // getFilmMainSelectingColumn according to columnDisplayState.
            String strSqlFn = "select " + FilmDBUtil.FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState) +
                    ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor," +
                    " (select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category " +
                    " from film_main fm where fm.name like '%%%s%%' group by fm.film_id order by fm.issue_time desc limit %d offset %d";
            String strSqlAn = "select " + FilmDBUtil.FilmInfo.getFilmMainSelectingColumn("fm", columnDisplayState) +
                    ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id group by fa.film_id) list_actor," +
                    " (select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id) list_category " +
                    " from film_main fm where fm.film_id in (select fa.film_id from film_actor fa where fa.actor_id in " +
                    "(select id from actor where name like '%%%s%%')) group by fm.film_id order by fm.issue_time desc limit %d offset %d";


                   sqlList.add(strSqlFn);
                   sqlList.add(strSqlAn);

                        List<FilmDBUtil.FilmInfo> filmInfoList = new ArrayList<FilmDBUtil.FilmInfo>();
                         if (search_words != null && search_words.length() > 0)
                             {
                                    // Quotes are doubled so the search words stay inside the LIKE literal
                                    String escapedWords = search_words.replace("'", "''");
                                    DaoSession daoSession = getSession(context);
                                    Database db = daoSession.getDatabase();
                                    for (String sqlStr  : sqlList ) {
                                        String sqlStrEnd = "";
                                        // With offset 0 the map is not read, because the or
                                        // short-circuits. Any non-zero offset unboxes last_offset,
                                        // so a search at offset 0 must have stored it first.
                                        if((offset == 0 || offset==(int)lastOffSetMap.get("last_offset"))) {
                                                // First matching data or matching data of the current loaded page will be offset,
                                                // and the sqlStr and offset will be saved to map.
                                            sqlStrEnd = String.format(Locale.ROOT, sqlStr, escapedWords,limit, offset);
                                        }else {
                                              // Batch page turning,get data from map.
                                            sqlStr = String.valueOf(lastOffSetMap.get("last_sqlStr"));
                                            sqlStrEnd = String.format(Locale.ROOT, sqlStr, escapedWords, limit, offset);
                                        }

                                        // Stored before the query runs, so the next call sees this
                                        // page's offset and template even when the query returns
                                        // no rows.
                                        lastOffSetMap.put("last_offset",offset);
                                        lastOffSetMap.put("last_sqlStr",sqlStr);
                                        Cursor cursor = db.rawQuery(sqlStrEnd, null);
                                        LogUtil.d(TAG,"loadVideoInfoByFilter: 最终sqL:"+sqlStrEnd);
                                        if (cursor.getCount() > 0) {
                                            cursor.moveToNext();
                                            while (!cursor.isAfterLast()) {
                                                // columnDisplayState is passed to read so it expects
                                                // the same columns that getFilmMainSelectingColumn
                                                // selected.
                                                filmInfoList.add(new FilmDBUtil.FilmInfo().read(cursor, 0, columnDisplayState));
                                                cursor.moveToNext();
                                            }
                                            cursor.close();

                                            break;
                                        }else {
                                            // last_offset was just set to offset, so the second
                                            // test is false here. Only offset 0 moves on to the
                                            // actor query; any later page stops after one query.
                                            if(offset ==0|| (offset != (int)lastOffSetMap.get("last_offset"))){
                                         /* First matching data or Batch page turning when the pager matching data is no data
                                        query actor name until there is data returned.
                                        */
                                                continue;
                                            }else {
                                                /*If it is batch page turning, then loading actor query data then jump out of the loop*/
                                                LogUtil.d(TAG,"loadVideoInfoByFilter: 空值并且offect与上次一样跳出");
                                                break;
                                            }
                                        }
                                    }
                             }else{
                                 LogUtil.d(TAG,"loadVideoInfoByFilter: strSql:搜索值为空");
                             }
                LogUtil.d(TAG, "loadVideoInfoBySearchWords: 搜索结果count:"+filmInfoList.size());
                return filmInfoList;
        }
    }

    /**
     * Returns every distinct film name, unordered, read from column 0.
     */
    public static ArrayList<String> getAllFilmeName(Context context){
        ArrayList<String> listResult = new ArrayList<String>();
        try {
            String strSql = "select DISTINCT name from film_main ";

            DaoSession daoSession = getSession(context);
            Cursor cursor = daoSession.getDatabase().rawQuery(strSql, null);
            if(cursor.getCount() > 0)
            {
                Log.d(TAG,"getAllFilmName: 结果：："+cursor.getCount());
                cursor.moveToNext();
                while(!cursor.isAfterLast())
                {
                    String str = cursor.getString(0);
                    listResult.add(str);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (Exception e){
            MobclickAgent.reportError(context,e);
        }

        return  listResult;
    }

    /**
     * Returns recommended film names ordered by recommend weight, then channel weight, then
     * category weight. Left joins keep every recommend row, so one whose film_id has no film_main
     * match contributes a null name.
     */
    public static List<String> getHotWords(Context context, Integer offset,Integer limit)
    {
        List<String> listResult = new ArrayList<String>();
        try
        {
            String limitSql = "";
            String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on fm.film_id = r.film_id left join category c " +
                            "On c.id = r.film_category left join channel ch on c.channel_id = ch.id " +
                            "order by r.weight desc, ch.weight DESC, c.weight DESC %s";

            // Paging applies only when both offset and limit are given; otherwise %s becomes empty
            // and every row is returned. Offset 0 with limit 10 appends " limit 10 offset 0".
            if(offset != null && limit !=null)
                 limitSql = " limit "+limit+" offset " + offset;


            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();

            strSql = String.format(strSql,limitSql);

            Cursor cursor = db.rawQuery(strSql, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            MobclickAgent.reportError(context, e);
        }

        return listResult;
    }

    /**
     * Pages through recommended films by recommend weight. Films are matched through real_film_id
     * against fm.id, whereas getHotWords joins on film_id.
     */
    public static  List<SearchResultInfo4TV> loadRecommendVideoInfo4TV(Context context, int offset, int limit){
        String strSql = "select fm.* from recommend r left join film_main fm on fm.id = r.real_film_id  order by r.weight desc limit %d offset %d";

        strSql = String.format(Locale.ROOT, strSql, limit, offset);

        List<SearchResultInfo4TV> filmInfoList = new ArrayList<SearchResultInfo4TV>();
        try
        {
            DaoSession daoSession = getSession(context);
            Cursor cursor = daoSession.getDatabase().rawQuery(strSql, null);

            if (cursor.getCount() > 0)
            {
                cursor.moveToNext();
                while (!cursor.isAfterLast())
                {
                    FilmMain entity  = daoSession.getFilmMainDao().readEntity(cursor, 0);

                    if(entity!=null) {
                        SearchResultInfo4TV itemFilm = new SearchResultInfo4TV(entity.getId(), entity.getFilm_id(), entity.getName(), entity.getImageurl());
                        filmInfoList.add(itemFilm);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            MobclickAgent.reportError(context, e);
        }
        return  filmInfoList;
    }

    /**
     * Same ordering as getHotWords but without paging, and films are matched through real_film_id
     * against fm.id.
     */
    public static List<String> getHotWordsAll(Context context)
    {
        DaoSession daoSession = getSession(context);
        Database db = daoSession.getDatabase();

        List<String> listResult = new ArrayList<String>();

        String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on r.real_film_id = fm.id  left join category c " +
                        "On c.id = r.film_category left join channel ch on c.channel_id = ch.id order by r.weight desc, ch.weight DESC, c.weight DESC ";

        try
        {
            Cursor cursor = db.rawQuery(strSql, null);
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e)
        {
            MobclickAgent.reportError(context, e);
        }

        return listResult;
    }

    /**
     * Results go into a fixed array of ten slots. With fewer rows the remaining slots stay null.
     * With a limit above ten, the eleventh write throws, is caught below, and the ten names
     * already stored are returned.
     */
    public static String[] getRotationWords(Context context, int limit){
        String[] listResult = new String[10];
        try{
            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();
            String strSql = "select DISTINCT fm.name from recommend r left join film_main fm on fm.film_id = r.film_id left join category c On c.id = r.film_category left join channel ch on c.channel_id = ch.id order by r.weight desc, ch.weight DESC, c.weight DESC limit %d";
            strSql = String.format(Locale.ROOT, strSql,limit);

            Cursor cursor = db.rawQuery(strSql, null);
            int count = 0;

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    listResult[count] =cursor.getString(0);
                    cursor.moveToNext();count++;
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Returns the distinct keywords whose state is 1. Failures are printed rather than reported
     * through MobclickAgent.
     */
    public static List<String> getIllegalWords(Context context)
    {
        List<String> listResult = new ArrayList<String>();
        try
        {
            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();

            String strSql = "select DISTINCT keyword from mask_keyword where state = 1";
            Cursor cursor = db.rawQuery(strSql, null);

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return listResult;
    }

    /**
     * Matches names by prefix against film_py_short when isPYShort is true, and against
     * film_py_long otherwise; a null isPYShort throws when unboxed. Only a trailing % is added, so
     * a % or _ inside matchWord still acts as a LIKE wildcard.
     */
    public static List<String> getMatchFilmName(Context context, Boolean isPYShort, String matchWord, int offest, int limit)
    {
        Lock lock = new ReentrantLock();
        List<String> listResult = new ArrayList<String>();

        // The typed word is bound as an argument instead of being pasted into the SQL
        String strSql = "select film_name from film_name_keywords where "+(isPYShort ? "film_py_short" : "film_py_long")
                +" like ? limit "+limit+" offset "+offest;
        try {
            lock.lock();
            DaoSession daoSession = getSession(context);
            Cursor cursor = daoSession.getDatabase().rawQuery(strSql, new String[]{matchWord + "%"});
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listResult.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch(Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
        return listResult;
    }

    /**
     * Returns true when at least one recommend row has this film_id. Returns false when none does
     * or when the query fails.
     */
    public static boolean isExistsValue(Context context, String film_id){
            boolean bRet = false;
        try
        {
            DaoSession daoSession = getSession(context);
            Database db = daoSession.getDatabase();
            String str_sql = "select id from recommend where film_id = ?";

            Cursor cursor = db.rawQuery(str_sql, new String[]{film_id});
            if (cursor.getCount() > 0) {
                bRet = true;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
            return bRet;
    }

}
