/*
 * Holds a play-history entry as plain fields. copyValues fills them from a database entity,
 * turning null numbers into 0.
 */
package com.quamevan.player.download;

import com.altevia.player.db.user.bean.PlayHistory;

/**
 * Flat copy of a PlayHistory entity's fields: what the player sends (1104) to be saved.
 */
public class PlayHistoryBase {
    public long mFilmAutoId;
    public String mFilmId;
    public String mName;                //片名
    public long mFilm_stage_id;
    public String mFilm_stage_name;
    public long mFilm_stage_index;
    public long mPlay_seconds;          //已播放位置
    public long mFilm_seconds;          //时长
    public String mImage_url;
    public String mLocal_path;          //本地文件
    public String mDownload_url;
    public int mGroupFlag;

    public void copyValues(PlayHistory entity) {
        // Every nullable Long column goes through toLong, so a missing value reads as 0.
        mFilmAutoId = toLong(entity.getFilm_auto_id());
        mFilmId = entity.getFilm_id();
        mName = entity.getName();
        mFilm_stage_id = toLong(entity.getFilm_stage_id());
        mFilm_stage_name = entity.getFilm_stage_name();
        mFilm_stage_index = toLong(entity.getFilm_stage_index());
        mPlay_seconds = toLong(entity.getPlay_seconds());
        mFilm_seconds = toLong(entity.getFilm_seconds());
        mImage_url = entity.getImageurl();
        mLocal_path = entity.getLocal_path();
        mDownload_url = entity.getDownload_url();
        // A null group flag is read as 0, like the Long fields.
        mGroupFlag = entity.getFilm_group_flag() == null ? 0 : entity.getFilm_group_flag();
    }

    private static long toLong(Long value) {
        // The null check comes before unboxing, which would otherwise throw on null.
        return value == null ? 0 : value;
    }
}
