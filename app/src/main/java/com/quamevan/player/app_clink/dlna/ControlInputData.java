/*
 * Builds the cast payload in one of two ways: from the play screen's current video, or from
 * another stage of the same film. Either way it copies the film and stage keys, and it mirrors the
 * play address and name into the inherited url and title fields.
 */
package com.quamevan.player.app_clink.dlna;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;
import com.quamevan.player.paly.PlayVideoEvent;

/**
 * What is cast to a renderer: the film and stage it belongs to (for next-stage and resume lookups
 * in ControlDataManager) and the address the renderer plays. Extends the plain play data of the
 * player (url, title, ...), so both kinds travel the same way.
 */
public class ControlInputData extends com.quamevan.player.paly.ControlInputData {
    public long mFilmAutoID;        //影片表自增id
    public String mFilmId;          //影片id
    public long mStageAutoId;       //剧集表自增id
    public long mStageIndex;        //第几集
    public String mPlayUrl;         //播放地址(本地文件或网络地址)
    public boolean mIsBTSource;     //BT下载的本地文件
    public String mTitle;

    public ControlInputData() {
    }

    /** From the play screen's current video. */
    public ControlInputData(PlayVideoEvent data) {
        FilmMain film = data.getFilmMain();
        FilmStage stage = data.getFilmStage();
        // The boxed ids and the stage index may be null; each field then keeps its default of 0,
        // and mFilmId stays null when there is no film.
        if (data.getFilmID() != null) {
            mFilmAutoID = data.getFilmID();
        }
        if (film != null) {
            mFilmId = film.getFilm_id();
        }
        if (data.getFilmStageId() != null) {
            mStageAutoId = data.getFilmStageId();
        }
        if (stage != null && stage.getStage_index() != null) {
            mStageIndex = stage.getStage_index();
        }
        mPlayUrl = data.getPlayUrl();
        mIsBTSource = data.isLocalPath();
        mTitle = data.getVideoName();
        // The parent's url and title take the same values as mPlayUrl and mTitle, so both views of
        // the data agree.
        url = mPlayUrl;
        title = mTitle;
    }

    /** The same film at another stage; the address is the stage's own until a local copy is found. */
    public ControlInputData(ControlInputData cur, FilmStage stage) {
        mFilmAutoID = cur.mFilmAutoID;
        mFilmId = cur.mFilmId;
        // A missing stage id or index becomes 0.
        mStageAutoId = stage.getId() != null ? stage.getId() : 0;
        mStageIndex = stage.getStage_index() != null ? stage.getStage_index() : 0;
        mPlayUrl = stage.getUrl();
        // A stage taken from the film's list always counts as not a BT file, whatever the current
        // one was.
        mIsBTSource = false;
        mTitle = stage.getName();
        url = mPlayUrl;
        title = mTitle;
    }
}
