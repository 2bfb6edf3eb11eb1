/*
 * Holds the favorite fields copied from a MyFavorite entity, one field per entity getter, so list
 * rows can read them without the entity.
 */
package com.quamevan.player.download;

import com.altevia.player.db.user.bean.MyFavorite;

public class MyFavoriteBase {

    public String mFilmId;
    public String mName;                //片名
    public String mImageUrl;            //图像URL
    public String mInitUrl;             //初始阶段链接
    public Long mPlayStageId;
    public Long mFilmAutoId;
    public int mFilmGroupFlag;
    public String mSource;              //播放源
    public int mStatus;                 //状态
    public Long mCreateTime;                //创建时间

    /**
     * Must run before the adapter reads the row, since it unboxes mFilmAutoId and mCreateTime and
     * calls toString on mName.
     */
    public void copyValues(MyFavorite entity){
        mFilmId = entity.getFilm_id();
        mName = entity.getName();
        mImageUrl = entity.getImageurl();
        mInitUrl = entity.getInit_url();
        mPlayStageId = entity.getPlay_stage_id();
        mFilmAutoId = entity.getFilm_auto_id();
        mFilmGroupFlag = entity.getFilm_group_flag();
        mSource = entity.getSource();
        mStatus = entity.getStatus();
        mCreateTime = entity.getCreate_time();
    }
}
