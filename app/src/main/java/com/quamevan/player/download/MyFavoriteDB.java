/*
 * One favorite row: mAutoId keys delete requests, plus the copied base fields and optional extra
 * details the adapter checks for null.
 */
package com.quamevan.player.download;

public class MyFavoriteDB {
    public long mAutoId ;
    public MyFavoriteBase mFavoriteBase;
    public FavoriteExternInfo mExternInfo;

    public static class FavoriteExternInfo{
        public String mCategory;        //标签
        public int    mMaxStageCount;   //更新剧集
        public String mActors;          //演员
        public String mYear;            //年份
        public String mRegion;          //地区
    }
}
