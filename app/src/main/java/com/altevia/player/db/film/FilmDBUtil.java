/*
 * Reads a film catalogue from a SQLite database through greenDAO, with every query going through
 * one lazily created DaoSession that getSession shares. Some methods use greenDAO query builders.
 * Others build raw SQL strings and map cursor rows back into entities by column offset. Raw joined
 * reads therefore depend on the select list order matching the order in which entities are read,
 * so FilmInfo.getFilmMainSelectingColumn and FilmInfo.read must agree on which optional columns
 * appear and in what order. SourceInfo and FilmInfo hold joined or partial rows, classifyStages
 * groups stages by their film's source, and resetSession or resetIfSessionError drop the session
 * so the next call rebuilds it.
 */
package com.altevia.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;
import com.altevia.player.db.film.bean.FilmCategory;
import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.altevia.player.db.film.bean.Recommend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class FilmDBUtil {
    /**
     * Pairs a film_main row with an optional film_stage row read from the same cursor row, plus
     * one URL: the stage URL when a stage was read, otherwise the film URL.
     */
    public static class SourceInfo {
        FilmMain filmMain;
        FilmStage filmStage;
        String url;
        public String getUrl() {
            return url;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }

        public FilmMain getFilmMain() {
            return filmMain;
        }

        /**
         * Reads FilmMain from offset 0. When hasStage is true, the FilmStage columns are expected
         * right after all FilmMain columns, which matches the 'fm.*, fs.*' select order used by
         * getDiffOriginFilmStages. The session comes from getSession, so it is created here if
         * none exists yet.
         */
        public static SourceInfo readEntity(Context context, Cursor cursor, boolean hasStage) {
            SourceInfo sourceInfo = new SourceInfo();
            DaoSession daoSession = FilmDBUtil.getSession(context);
            if(hasStage) {
                sourceInfo.filmMain = daoSession.getFilmMainDao().readEntity(cursor, 0);
                sourceInfo.filmStage = daoSession.getFilmStageDao().readEntity(
                        cursor,
                        daoSession.getFilmMainDao().getAllColumns().length);
                sourceInfo.url = sourceInfo.filmStage.getUrl();
            }else{
                sourceInfo.filmMain = daoSession.getFilmMainDao().readEntity(cursor, 0);
                sourceInfo.url = sourceInfo.filmMain.getUrl();
            }
            return sourceInfo;
        }
    }

    /**
     * Holds a partial film_main row plus '$'-joined actor and category names, filled by read from
     * raw queries whose select list comes from getFilmMainSelectingColumn.
     */
    public static class FilmInfo {
        public long real_film_id;
        public String name;
        public String issueTime;
        public Double score;
        public String imageUrl;
        private String region;
        private String des;
        public String url;
        public int stage_count;
        public String source;
        public long sourceFlag;
        private String filmId;
        protected String category;
        protected String actor;

        public String getUrl() {
            return url;
        }

        public String getFilmId() {
            return filmId;
        }

        public void setFilmId(String filmId) {
            this.filmId = filmId;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public long getReal_film_id() {

            return real_film_id;
        }

        public void setReal_film_id(long real_film_id) {
            this.real_film_id = real_film_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIssueTime(String issueTime) {
            this.issueTime = issueTime;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setScore(Double score) {
            this.score = score;
        }

        public String getDes() {
            return des;
        }

        public String getRegion() {
            return region;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public int getStage_count() {
            return stage_count;
        }

        public void setStage_count(int stage_count) {
            this.stage_count = stage_count;
        }

        public long getSourceFlag() {
            return sourceFlag;
        }

        public void setSourceFlag(long sourceFlag) {
            this.sourceFlag = sourceFlag;
        }

        /**
         * Returns the same field as getReal_film_id.
         */
        public long getRealFilmId() {
            return real_film_id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIssueTime() {
            return issueTime;
        }

        public String getName() {
            return name;
        }

        public Double getScore() {
            return score;
        }

        /**
         * The stored value is a '$'-joined group_concat result; the getter returns it as a
         * comma-separated list without repeats, in HashSet order, so the original order is not
         * kept.
         */
        public String getCategory() {
            return removeDuplicate(this.category, "\\$");
        }

        public String getActor() {
            return removeDuplicate(this.actor, "\\$");
        }

        /**
         * Splits str with the regex split, drops repeats through a HashSet, joins the items with
         * commas and cuts the trailing comma; for example 'A$B$A' gives 'A,B' or 'B,A'. A null
         * input gives an empty string.
         */
        private String removeDuplicate(String str, String split) {
            String s = "";
            if (str != null) {
                String tmp = "";
                Set<String> set = new HashSet<>(Arrays.asList(str.split(split)));
                for (String item : set) {
                    tmp += (item + ",");
                }
                s = tmp.substring(0, tmp.length() - 1);
            }
            return s;
        }

        /**
         * Builds the film_main select list. The six fixed columns id, name, issue_time, score,
         * imageurl and region always come first. After them comes each optional column whose flag
         * is true, in the fixed order detail, url, source_flag, stage_count, source, film_id. For
         * example alias 'fm' with {url:true} yields 'fm.id, fm.name, ... fm.region, fm.url'. A
         * null or empty map yields only the six fixed columns.
         */
        public static String getFilmMainSelectingColumn(String filmMainAliasName, Map<String, Boolean> dataSpecif) {
            StringBuilder sql = new StringBuilder();
            sql.append("Alias.id," +
                    " Alias.name," +
                    " Alias.issue_time," +
                    " Alias.score," +
                    " Alias.imageurl," +
                    " Alias.region");
            if (dataSpecif != null && dataSpecif.size() > 0) {
                if ((Boolean) UtilBase.getValue(dataSpecif, "detail", false))
                    sql.append(", Alias.detail ");
                if ((Boolean) UtilBase.getValue(dataSpecif, "url", false))
                    sql.append(", Alias.url ");
                if ((Boolean) UtilBase.getValue(dataSpecif, "source_flag", false))
                    sql.append(", Alias.source_flag ");
                if ((Boolean) UtilBase.getValue(dataSpecif, "stage_count", false))
                    sql.append(", Alias.stage_count ");
                if ((Boolean) UtilBase.getValue(dataSpecif, "source", false))
                    sql.append(", Alias.source ");
                if ((Boolean) UtilBase.getValue(dataSpecif, "film_id", false))
                    sql.append(", Alias.film_id ");
            }
            // Every 'Alias.' prefix becomes the given alias plus a dot, or is removed when the
            // alias is empty, giving bare column names.
            return sql.toString().replace("Alias.", TextUtil.isEmpty(filmMainAliasName) ? "" : filmMainAliasName + ".");
        }

        /**
         * Reads columns by position starting at readPosition, in the same order
         * getFilmMainSelectingColumn emits them. Both must get the same dataSpecif, or every later
         * column shifts. Returns this so callers can chain it after new FilmInfo().
         */
        public FilmInfo read(Cursor cursor, int readPosition, Map<String, Boolean> dataSpecif) {
            int idx = readPosition;
            real_film_id = cursor.getLong(idx++);
            name = cursor.getString(idx++);
            issueTime = cursor.getString(idx++);
            score = cursor.getDouble(idx++);
            imageUrl = cursor.getString(idx++);
            region = cursor.getString(idx++);

            // isSpecified treats a missing key as false, which matches the false default passed to
            // UtilBase.getValue when the select list was built.
            if (dataSpecif != null && dataSpecif.size() > 0) {
                if(isSpecified(dataSpecif, "detail"))
                    des = cursor.getString(idx++);
                if(isSpecified(dataSpecif, "url"))
                    url = cursor.getString(idx++);
                if(isSpecified(dataSpecif, "source_flag"))
                    sourceFlag = cursor.getInt(idx++);
                if(isSpecified(dataSpecif, "stage_count"))
                    stage_count = cursor.getInt(idx++);
                if(isSpecified(dataSpecif, "source"))
                    source = cursor.getString(idx++);
                if(isSpecified(dataSpecif, "film_id"))
                    filmId = cursor.getString(idx++);
            } else {
                // With no flags no optional columns were selected, so des and url are set to empty
                // strings; the other optional fields keep their defaults.
                des = "";
                url = "";
            }
            // The two last columns are read after any optional ones; callers append the list_actor
            // and list_category subqueries right after the select list to fill them.
            actor = cursor.getString(idx++);
            category = cursor.getString(idx++);
            return this;
        }
    }

    /**
     * True only when the key is present and mapped to true.
     */
    private static boolean isSpecified(Map<String, Boolean> dataSpecif, String key) {
        return dataSpecif.containsKey(key) && dataSpecif.get(key) == true;
    }

    /**
     * The one session shared by all callers; getSession creates it on first use and the reset
     * methods set it back to null.
     */
    private static DaoSession daoSession;
    private static final String FILM_DB_NAME = "filmscrapy";

    /**
     * Double-checked lazy creation: the outer check skips locking once a session exists, and the
     * inner check under the lock stops two threads from both opening the database. The lock object
     * is the FILM_DB_NAME string constant, and the database named by it is opened writable.
     */
    public static DaoSession getSession(Context context) {

        if (daoSession == null) {
            synchronized (FILM_DB_NAME) {
                if (daoSession == null) {
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, FILM_DB_NAME);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    DaoMaster daoMaster = new DaoMaster(db);
                    daoSession = daoMaster.newSession();
                }
            }
        }
        return daoSession;
    }

    /**
     * Treats an empty recommend table as a sign of a stale session. In that case it drops the
     * cached session, and getSession then opens a new one; otherwise it returns the existing
     * session. The count query itself runs on the current session and creates it if needed.
     */
    public static DaoSession resetIfSessionError(Context context) {
        if (getSession(context).getRecommendDao().queryBuilder().build().list().size() == 0) {
            synchronized (FILM_DB_NAME) {
                daoSession = null;
            }
        }
        return getSession(context);
    }

    /**
     * Clears the cached session's entity caches before dropping it, then opens a new session, so
     * later reads come from the database rather than from cached entities.
     */
    public static DaoSession resetSession(Context context) {
        synchronized (FILM_DB_NAME) {
            if (daoSession != null)
                daoSession.clear();
            daoSession = null;
        }
        return getSession(context);
    }

    public static List<Channel> getChannelTabs(Context context) {
        DaoSession daoSession = getSession(context);
        // Channels sorted by Weight, highest first.
        Query<Channel> query = daoSession.getChannelDao().queryBuilder().orderDesc(ChannelDao.Properties.Weight).build();
        return query.list();
    }

    /**
     * Builds an IN clause from whiteListParent. For {1, 2} the builder holds ' and c.channel_id in
     * (1, 2, ', loses its last comma and gets ') ', giving ' and c.channel_id in (1, 2 ) '.
     */
    public static List getCategories(Context context, Long channelID, Long[] whiteListParent) {
        StringBuilder sb = new StringBuilder(" and c.channel_id in (");
        for (Long item : whiteListParent) {
            sb.append(item).append(", ");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append(") ");
        // A limit of -1 adds no limit clause.
        return getCategories(context, channelID, sb.toString(), -1);
    }

    public static List getCategories(Context context, Long channelID) {
        return getCategories(context, channelID, "", -1);
    }

    public static List getCategories(Context context, Long channelID, int limit) {
        return getCategories(context, channelID, "", limit);
    }

    /**
     * Fills three placeholders: a channel_id filter when channelID is not null, the extra clause
     * (null counts as empty), and ' limit n' only for a positive limit. Only categories with
     * weight above zero are returned, highest weight first. Each row goes through
     * CategoryDao.readEntity from offset 0, relying on the four selected columns lining up with
     * that DAO's columns.
     */
    public static List getCategories(Context context, Long channelID, String whiteListSql, int limit) {
        String categorySql = "select c.id, c.name, c.channel_id, c.weight from category c " +
                "where c.weight>0 %s %s order by weight desc %s";
        categorySql = String.format(Locale.getDefault(), categorySql,
                channelID == null ? "" : (" and channel_id=" + channelID),
                whiteListSql == null ? "" : whiteListSql,
                limit > 0 ? " limit " + limit : "");
        DaoSession daoSession = getSession(context);
        List<Category> categories = new ArrayList<>();
        long ts = System.currentTimeMillis();
        Cursor cursor = daoSession.getDatabase().rawQuery(categorySql, null);

        // An empty result skips the loop and returns an empty list; the cursor is closed either
        // way.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = daoSession.getCategoryDao().readEntity(cursor, 0);
                categories.add(category);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // Logs the elapsed time in seconds.
        LogUtil.d("Cost to get categories:", ((System.currentTimeMillis() - ts) / 1000f));
        return categories;
    }

    @Nullable
    public static Recommend getRecommend(Context context, Long rec_id) {
        // Returns the first recommendation with that id, or null when there is none.
        Query<Recommend> query = getSession(context).getRecommendDao()
                .queryBuilder()
                .where(RecommendDao.Properties.Id.eq(rec_id))
                .build();
        List<Recommend> recommends = query.list();
        if (recommends.size() > 0) {
            return recommends.get(0);
        } else {
            return null;
        }
    }

    public static long getRecommendCount() {
        // Uses the application context rather than a caller's. Any exception is printed and 0 is
        // returned, so 0 means either an empty table or a failed query.
        long nCount = 0;
        try {
            QueryBuilder<Recommend> recommendQueryBuilder = getSession(UtilBase.getAppContext()).getRecommendDao()
                    .queryBuilder();
            nCount = recommendQueryBuilder.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nCount;
    }
    /**
     * @param exclude 某一个细节，排除在外不显示
     */
    public static List<Recommend> getRecommends(Context context, Long channel, String include, String exclude, Integer offset, Integer limit) {
        // Runs one joined query over recommend, channel, category and film_main, and returns each
        // row as a Recommend with its FilmMain, Category and Channel attached. With no channel,
        // rows are first ordered by reserve1 descending. When include equals the fixed kind value
        // tested below, recommend weight ranks before channel and category weight; otherwise
        // channel weight comes first. include and exclude are bound as '?' args, channel is
        // written in as a number, and paging applies only when both offset and limit are non-null.
        List<Recommend> recommends = new ArrayList<>();
        // The select order is r.*, then the film_main columns listed one by one, then c.*, then
        // cl.*. The read loop consumes them in that order using each DAO's column count, so it
        // relies on this list matching FilmMainDao's columns in count and order.
        String recommendRelatedWithOtherTableSql = "select r.*, fm.id, fm.film_id, fm.url, fm.stage_count, fm.region, fm.issue_time, " +
                "fm.issue_state, fm.state, fm.director, fm.name, fm.source, fm.quality, fm.score, fm.channel_id, fm.roundup, fm.detail, fm.imageurl, " +
                "fm.screenshot, fm.language, fm.film_length, fm.format, fm.dpi, fm.file_size, fm.alias, fm.award, fm.subtitle, fm.playcount, fm.source_flag, fm.create_time, fm.update_time, " +
                "c.*, cl.* from recommend r left join channel cl on cl.id=r.channel_id " +
                "left join category c on c.id=r.film_category " +
                "left join film_main fm on fm.id=r.real_film_id %s ";

        recommendRelatedWithOtherTableSql += channel == null ? " order by reserve1 desc, " : "order by ";
        if (include != null && include.equals("滚动"))
            recommendRelatedWithOtherTableSql += " r.weight desc, cl.weight desc, c.weight desc";
        else
            recommendRelatedWithOtherTableSql += " cl.weight desc, c.weight desc, r.weight desc";
        // The first %s takes the where clause and this second one the paging clause; String.format
        // fills both once the conditions are known.
        recommendRelatedWithOtherTableSql += " %s;";

        String sql = "";
        List<String> limitCondition = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (channel != null)
            limitCondition.add("r.channel_id=" + channel);
        if (include != null) {
            limitCondition.add("r.kind=?");
            args.add(include);
        }
        if (exclude != null) {
            limitCondition.add("r.kind!=?");
            args.add(exclude);
        }
        // Puts ' where ' before the first condition and ' and ' before the rest; for example
        // channel 5 plus an exclude value gives ' where r.channel_id=5 and r.kind!=?'.
        for (int i = 0; i < limitCondition.size(); i++) {
            if (i == 0)
                sql += " where " + limitCondition.get(i);
            else
                sql += " and " + limitCondition.get(i);
        }

        String limitSql = "";
        if (offset != null && limit != null)
            limitSql = " limit " + limit + " offset " + offset;
        recommendRelatedWithOtherTableSql = String.format(recommendRelatedWithOtherTableSql, sql + " ", limitSql);

        DaoSession daoSession = getSession(context);
        Recommend recommend;
        FilmMain filmMain;
        Category category;
        Channel channelEntity;
        Cursor cursor = daoSession.getDatabase()
                .rawQuery(recommendRelatedWithOtherTableSql, args.toArray(new String[0]));

        if (cursor.getCount() > 0) {
            int pos = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // pos moves forward by each DAO's column count so that every entity starts where
                // the previous one ended; it goes back to 0 before the next row.
                recommend = daoSession.getRecommendDao().readEntity(cursor, pos);
                pos += daoSession.getRecommendDao().getAllColumns().length;
                filmMain = daoSession.getFilmMainDao().readEntity(cursor, pos);
                pos += daoSession.getFilmMainDao().getAllColumns().length;
                category = daoSession.getCategoryDao().readEntity(cursor, pos);
                pos += daoSession.getCategoryDao().getAllColumns().length;
                channelEntity = daoSession.getChannelDao().readEntity(cursor, pos);
                pos = 0; // restart
                recommend.setFilmMain(filmMain);
                recommend.setCategory(category);
                recommend.setChannel(channelEntity);
                recommends.add(recommend);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return recommends;
    }

    public static List<FilmStage> getFilmStages(Context context, String film_id) {
        // Returns all stages of every film_main row with this film_id, joined on real_film_id. The
        // first query only decides the order: descending stage_index when the first matching film
        // has channel_id 3, ascending otherwise, including when no film matches.
        DaoSession daoSession = getSession(context);
        Query<FilmMain> filmMainQueryBuilder = daoSession
                .getFilmMainDao()
                .queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(film_id))
                .build();
        List<FilmMain> fms = filmMainQueryBuilder.list();
        QueryBuilder<FilmStage> filmStageQueryBuilder = daoSession.getFilmStageDao().queryBuilder();
        // LOG_SQL and LOG_VALUES are static greenDAO QueryBuilder flags, so setting them turns on
        // SQL logging for every query builder, not only this one.
        filmStageQueryBuilder.LOG_SQL = true;
        filmStageQueryBuilder.LOG_VALUES = true;
        filmStageQueryBuilder.join(FilmStageDao.Properties.Real_film_id, FilmMain.class, FilmMainDao.Properties.Id)
                .where(FilmMainDao.Properties.Film_id.eq(film_id));
        if (fms != null && fms.size() > 0 && fms.get(0).getChannel_id() == 3)
            return filmStageQueryBuilder.orderDesc(FilmStageDao.Properties.Stage_index).build().list();
        else
            return filmStageQueryBuilder.orderAsc(FilmStageDao.Properties.Stage_index).build().list();
    }

    public static FilmMain getFilmInfo(Context context, @NonNull String film_id) {
        // Returns the film_main row for film_id with the highest source_flag, or null when none
        // matches.
        Query<FilmMain> but = getSession(context).getFilmMainDao()
                .queryBuilder()
                .where(FilmMainDao.Properties.Film_id.eq(film_id))
                .orderDesc(FilmMainDao.Properties.Source_flag).build();
        List<FilmMain> filmMains = but.list();
        if (filmMains.size() > 0)
            return filmMains.get(0);
        else return null;
    }

    public static List<FilmMain> getFilm(Context context, @NonNull long real_film_id) {
        DaoSession daoSession = getSession(context);
        // Loads film_main rows whose primary id equals real_film_id, lowest source_flag first. The
        // columns are listed explicitly and read from offset 0, relying on them matching
        // FilmMainDao's column order.
        String sql = "select fm.id, fm.film_id, fm.url, fm.stage_count, fm.region, fm.issue_time, " +
                "fm.issue_state, fm.state, fm.director, fm.name, fm.source, fm.quality, fm.score, " +
                "fm.channel_id, fm.roundup, fm.detail, fm.imageurl, " +
                "fm.screenshot, fm.language, fm.film_length, fm.format, fm.dpi, " +
                "fm.file_size, fm.alias, fm.award, fm.subtitle, fm.playcount, " +
                "fm.source_flag, fm.create_time, fm.update_time" +
                " from film_main fm " +
                "where fm.id=%s order by fm.source_flag";
        sql = String.format(sql, "" + real_film_id);
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
        List<FilmMain> filmMains = new ArrayList<>();
        if (cursor.getCount() > 0) {
            // On a fresh cursor, moveToNext moves from before the first row onto it, so here it
            // acts like moveToFirst.
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                FilmMain filmMain = daoSession.getFilmMainDao().readEntity(cursor, 0);
                filmMains.add(filmMain);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return filmMains;
    }

    public static List<FilmStage> getFilmStage(Context context, Long stageId, Long real_film_id, String film_id, Long stageInde) {
        // Joins film_stage with film_main and filters on each non-null argument: real_film_id,
        // stageId and stageInde are written in as numbers, and film_id is bound as a '?' arg. Rows
        // are ordered by source_flag, then stage_index. FilmMain is read right after the FilmStage
        // columns, which matches the 'fs.*, fm.*' select order.
        DaoSession daoSession = getSession(context);
        String sql = "select fs.*, fm.* from film_main fm " +
                "inner join film_stage fs on fm.id=fs.real_film_id where %s order by fm.source_flag, fs.stage_index";
        String wheresql = "";
        List<String> args = new ArrayList<>();
        wheresql = String.format(Locale.getDefault(), "%s %s %s %s",
                real_film_id == null ? "" : "and fm.id=" + real_film_id,
                film_id == null ? "" : "and fm.film_id=?",
                stageId == null ? "" : "and fs.id=" + stageId,
                stageInde == null ? "" : "and fs.stage_index=" + stageInde
        );
        if (film_id != null)
            args.add(film_id);

        // Each condition starts with 'and'; removing the first one lets the where clause begin
        // with a condition, so with only film_id set it becomes 'fm.film_id=?' with surrounding
        // spaces. replaceFirst takes a regex, but 'and' has no special characters.
        wheresql = wheresql.replaceFirst("and", "");
        sql = String.format(sql, wheresql);

        long curr = System.currentTimeMillis();
        Cursor cursor = daoSession.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        LogUtil.d("Execute sql(", ((System.currentTimeMillis() - curr) / 1000f), ")" + sql);
        List<FilmStage> filmStages = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FilmStage filmStage = daoSession.getFilmStageDao().readEntity(cursor, 0);
                FilmMain filmMain = daoSession.getFilmMainDao().readEntity(cursor, daoSession.getFilmStageDao().getAllColumns().length);
                filmStage.setFilmMain(filmMain);
                filmStages.add(filmStage);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return filmStages;
    }

    public static List<FilmStage> getFilmStage(Context context, Long stageId, String film_id, Long stage_index) {
        // Same lookup without a real_film_id filter.
        return getFilmStage(context, stageId, null, film_id, stage_index);
    }


    public static List<FilmInfo> loadFilteredVideoInfo(Context context, long category_id, int offset, int limit, boolean filterNoSource) {
        // Lists the films of category_id, newest issue_time first and then highest score, paged by
        // limit and offset. Grouping by film_id keeps one row per film. Each row has the six fixed
        // film_main columns plus list_actor and list_category, built with group_concat using '$'
        // as the separator, which FilmInfo's getters split again. The actor subquery keeps only
        // actors whose memo equals the fixed value. With filterNoSource, films whose source_flag
        // is 0 are left out.
        DaoSession daoSession = getSession(context);

        String videoInfoSql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", null) +
                ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where fa.film_id=fm.film_id and a.memo='演员' group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id limit 3) list_category " +
                " from film_category fc left join film_main fm on fc.film_id=fm.film_id where fc.category_id=%d %s group by fc.film_id, fm.film_id order by fm.issue_time desc, fm.score desc limit %d offset %d ";
        // Locale.ROOT keeps the %d digits ASCII whatever the device locale.
        videoInfoSql = String.format(Locale.ROOT, videoInfoSql, category_id, (filterNoSource ? " and fm.source_flag!=0 " : ""), limit, offset);
        long curr = System.currentTimeMillis();
        Cursor cursor = daoSession.getDatabase().rawQuery(videoInfoSql, null);

        LogUtil.d("Execute sql(", ((System.currentTimeMillis() - curr) / 1000f), ")" + videoInfoSql);
        List<FilmInfo> filmInfoList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                FilmInfo filmInfo = new FilmInfo();
                // Null flags read no optional columns, matching the null given to
                // getFilmMainSelectingColumn above, so des and url end up empty.
                filmInfo.read(cursor, 0, null);
                filmInfoList.add(filmInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return filmInfoList;
    }

    public static List<FilmInfo> loadFilteredVideoInfo(Context context, long category_id, int offset, int limit) {
        return loadFilteredVideoInfo(context, category_id, offset, limit, false);
    }

    public static List<FilmCategory> getCategoryFilms(Context context, long category_id, String film_id, int offset, int rows) {
        DaoSession daoSession = getSession(context);
        QueryBuilder<FilmCategory> qb = daoSession.getFilmCategoryDao().queryBuilder();
        qb.join(FilmCategoryDao.Properties.Category_id, Category.class, CategoryDao.Properties.Id);
        qb.join(FilmCategoryDao.Properties.Category_id, Category.class, CategoryDao.Properties.Id);
        return qb.build().list();
    }

    public static FilmInfo getVideoInfo(Context context, String film_id, Map<String, Boolean> column_name_flag) {
        // Returns one FilmInfo for film_id, taken from the row with the highest source_flag, with
        // the optional columns chosen by column_name_flag. The same map goes into both the select
        // list and read so that the positions agree. Returns null when nothing matches or the
        // query throws; the exception is logged, and the cursor is closed in finally.
        Cursor cursor = null;
        FilmInfo filmInfo = null;
        final String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", column_name_flag) +
                ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where a.memo='演员' and fa.film_id=fm.film_id group by fa.film_id limit 3) list_actor, \n" +
                "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id limit 3) list_category " +
                "from film_main fm " +
                "left join film_actor fa on fm.film_id=fa.film_id " +
                "where fm.film_id = ? group by fm.id order by fm.source_flag desc";
        try {
            cursor = getSession(context).getDatabase().rawQuery(sql, new String[]{String.valueOf(film_id)});
            // With zero rows moveToFirst just returns false, and the count check below leaves
            // filmInfo null.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                filmInfo = new FilmInfo().read(cursor, 0, column_name_flag);
                return filmInfo;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filmInfo;
    }

    public static List<FilmInfo> getOriginInfoList(Context context, String film_id, Map<String, Boolean> column_name_flag) {
        // Like getVideoInfo, but returns one FilmInfo per film_main row for film_id (grouped by
        // fm.id), highest source_flag first. The query starts from film_actor, so a film with no
        // film_actor rows gives an empty list. If an exception occurs, it is logged and the rows
        // read so far are returned.
        final String sql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", column_name_flag) +
                ", " +
                "(select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id " +
                "where a.memo='演员' and fa.film_id=fm.film_id group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id " +
                "where fc.film_id=fm.film_id group by fc.film_id limit 3) list_category " +
                "from film_actor fa left join film_main fm on fm.film_id=fa.film_id " +
                "where fm.film_id = ? group by fm.id order by fm.source_flag desc";
        Cursor cursor = null;
        List<FilmInfo> filmInfoList = new ArrayList<>();
        try {
            cursor = getSession(context).getDatabase().rawQuery(sql, new String[]{String.valueOf(film_id)});
            // The do-while reads the row moveToFirst landed on, then continues while moveToNext
            // finds another.
            boolean hasRecord = cursor.moveToFirst();
            if (hasRecord) {
                do {
                    FilmInfo filmInfo = new FilmInfo().read(cursor, 0, column_name_flag);
                    filmInfoList.add(filmInfo);
                } while (cursor.moveToNext());
            }
            return filmInfoList;
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filmInfoList;
    }

    public static List<FilmInfo> loadFilteredVideoInfo(Context context, String film_id, int offset, int limit) {
        // Finds other films that share at least one actor (memo equal to the fixed value) with
        // film_id, leaves film_id itself out, and returns them newest first, paged by limit and
        // offset. film_id is bound twice: once for the inner actor lookup and once for the
        // exclusion.
        DaoSession daoSession = getSession(context);

        String videoInfoSql = "select " + FilmInfo.getFilmMainSelectingColumn("fm", null) +
                ", (select group_concat(a.name, '$') from film_actor fa left join actor a on a.id=fa.actor_id where a.memo='演员' and fa.film_id=fm.film_id group by fa.film_id limit 3) list_actor, " +
                "(select group_concat(c.name, '$') from film_category fc left join category c on c.id=fc.category_id where fc.film_id=fm.film_id group by fc.film_id limit 3) list_category " +
                "from film_actor fa left join film_main fm on fm.film_id=fa.film_id " +
                "where fa.actor_id in " +
                "(select fa.actor_id from film_actor fa left join actor a1 on a1.id=fa.actor_id " +
                "where a1.memo='演员' and fa.film_id=?) and fa.film_id<>? " +
                "group by fm.film_id order by fm.issue_time desc limit %d offset %d ";
        videoInfoSql = String.format(Locale.ROOT, videoInfoSql, limit, offset);

        Cursor cursor = daoSession.getDatabase().rawQuery(videoInfoSql,
                new String[]{String.valueOf(film_id), String.valueOf(film_id)});

        List<FilmInfo> filmInfoList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                FilmInfo filmInfo = new FilmInfo();
                filmInfo.read(cursor, 0, null);
                filmInfoList.add(filmInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return filmInfoList;
    }

    public static List<Channel> getChannel(Context context, long channel) {
        // Returns a list holding the channel with this id, or an empty list.
        DaoSession daoSession = FilmDBUtil.getSession(context);
        QueryBuilder<Channel> qb = daoSession.getChannelDao().queryBuilder();
        return qb.where(ChannelDao.Properties.Id.eq(channel)).build().list();
    }

    public static List<SourceInfo> getDiffOriginFilm(Context context, String film_id) {
        // An index of -1 selects the film_main-only query, so each SourceInfo carries the film
        // URL.
        return getDiffOriginFilmStages(context, film_id, -1);
    }

    public static List<SourceInfo> getDiffOriginFilmStages(Context context, String film_id, int index) {
        // For a positive index, joins each film_main row for film_id with its stage at that
        // stage_index and uses the stage URL. For zero or a negative index, it reads film_main
        // rows alone. Grouping by fm.source keeps one row per source. String.format runs on both
        // strings, but the film_main-only one has no %d, so index does not appear in it.
        DaoSession daoSession = getSession(context);
        String sql = "";
        if (index > 0) {
            sql = "select fm.*, fs.* from film_main fm left join film_stage fs on fm.id=fs.real_film_id where fm.film_id=? and fs.stage_index=%d group by fm.source";
        } else {
            sql = "select fm.* from film_main fm where fm.film_id=? group by fm.source";
        }
        sql = String.format(Locale.ROOT, sql, index);

        Cursor cursor = daoSession.getDatabase()
                .rawQuery(sql, new String[]{String.valueOf(film_id)});

        List<SourceInfo> urls = new ArrayList<>();
        SourceInfo sourceInfo;
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            while (!cursor.isAfterLast()) {
                // index > 0 tells readEntity whether stage columns follow the film_main columns,
                // matching the query chosen above.
                sourceInfo = SourceInfo.readEntity(context, cursor, index > 0);
                cursor.moveToNext();
                urls.add(sourceInfo);
            }
        }
        cursor.close();

        return urls;
    }

    public static Map<String, List<FilmStage>> getClassifyStage(Context context, String film_id) {
        // Takes the stages from getFilmStages, so within each source they keep its stage_index
        // order, and then groups them by source.
        List<FilmStage> stages = getFilmStages(context, film_id);
        Map<String, List<FilmStage>> classify = classifyStages(stages);
        return classify;
    }

    /**
     * Groups the stages by the source of their film, keeping the order in which sources first appear.
     */
    private static Map<String, List<FilmStage>> classifyStages(List<FilmStage> stages) {
        // Each list keeps its stages in input order; for stages whose films have sources A, B, A,
        // the result is {A: [first, third], B: [second]}.
        Map<String, List<FilmStage>> classify = new LinkedHashMap<>();
        for (FilmStage stage : stages) {
            String source = stage.getFilmMain().getSource();
            if (classify.containsKey(source)) {
                classify.get(source).add(stage);
            } else {
                List<FilmStage> sameSource = new ArrayList<>();
                sameSource.add(stage);
                classify.put(source, sameSource);
            }
        }
        return classify;
    }
}
