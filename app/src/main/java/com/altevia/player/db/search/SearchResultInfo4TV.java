/*
 * Holds one search result for the TV screen, with an auto id, film id, film name and image url,
 * filled either by the constructor or from the current row of a database cursor.
 */
package com.altevia.player.db.search;

import android.database.Cursor;

public class SearchResultInfo4TV {

    public Long mAutoId;
    public String mFilmId;
    public String mFilmName;
    public String mImgUrl;

    public SearchResultInfo4TV(Long autoId, String filmId, String filmName, String imgUrl){
        mAutoId = autoId;
        mFilmId = filmId;
        mFilmName = filmName;
        mImgUrl = imgUrl;
    }
    public SearchResultInfo4TV(){

    }

    /**
     * Reads the row the caller has already moved the cursor to, in the column order film id, auto
     * id, name, image url, which differs from the constructor's argument order; a null cursor
     * leaves the fields unchanged.
     */
    public void readDB(Cursor dbReader){
        if (dbReader != null){
            String strFilmId = dbReader.getString(0);
            Long nAutoid = dbReader.getLong(1);
            String strName = dbReader.getString(2);
            String strImageUrl = dbReader.getString(3);

            mAutoId = nAutoid;
            mFilmId = strFilmId;
            mFilmName = strName;
            mImgUrl = strImageUrl;
        }
    }
}
