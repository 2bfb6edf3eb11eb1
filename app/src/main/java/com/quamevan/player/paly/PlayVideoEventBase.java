/*
 * Holds the data for one play request: whether it is live, the film and optional stage it targets,
 * and three URLs. The three URLs are the one passed in, the one the player uses, and a download
 * URL, together with their origin. The setters for film and stage keep the ids and the isStage
 * flag in step with the objects.
 */
package com.quamevan.player.paly;

import androidx.annotation.Nullable;

import com.altevia.player.db.film.bean.FilmMain;
import com.altevia.player.db.film.bean.FilmStage;

public class PlayVideoEventBase {
    private boolean isLive;
    private Long filmID;
    private FilmMain filmMain;
    private String originUrl;
    private String url;   //传入播放地址
    private String playUrl; //播放器用到的地址
    private String downloadUrl;
    private FilmStage filmStage;
    private Long filmStageId;
    private int groupFlag = 0;
    private boolean isLocalPath;
    /**
     * Set only by setFilmStage with a non-null stage or by setFilmStageId; the constructors assign
     * the field directly and leave it false.
     */
    private boolean isStage = false;
    private boolean forceUseUrlPlay = false;
    private String quality;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public boolean isStage() {
        return isStage;
    }

    public PlayVideoEventBase() {
        // -1 is the "no film / no stage" id, and isStage stays false.
        this(false, null, -1L, null, -1L, null);
    }


    public PlayVideoEventBase(boolean isLive, Long filmStageId, FilmStage filmStage) {
        // filmStage must not be null and must have a FilmMain, because both the film id and the
        // film are taken from it.
        this(isLive, null, filmStage.getFilmMain().getId(), filmStage.getFilmMain(), filmStageId, filmStage);

    }

    public PlayVideoEventBase(boolean isLive, Long filmID, @Nullable FilmMain filmMain) {
        this(isLive, null, filmID, filmMain, -1L, null);
    }

    public PlayVideoEventBase(boolean isLive, String url, Long filmID, FilmMain filmMain,
            Long filmStageId, FilmStage filmStage) {
        this.isLive = isLive;
        this.url = url;
        this.filmID = filmID;
        this.filmStageId = filmStageId;
        this.filmStage = filmStage;
        this.filmMain = filmMain;
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }


    /**
     * Sets all four playback fields at once; url is left untouched.
     */
    public void setPlayUrl(String playUrl, @Nullable String downloadUrl, String originUrl,
            boolean isLocalPath) {
        this.playUrl = playUrl;
        setDownloadUrl(downloadUrl);
        setOriginUrl(originUrl);
        this.isLocalPath = isLocalPath;

    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Long getFilmID() {
        return filmID;
    }

    public void setFilmID(Long filmID) {
        this.filmID = filmID;
    }

    public FilmMain getFilmMain() {
        return filmMain;
    }

    public void setFilmMain(FilmMain filmMain) {
        this.filmMain = filmMain;
        // A null film clears the object but keeps the old filmID.
        if (filmMain != null) {
            setFilmID(filmMain.getId());
        }
    }

    public FilmStage getFilmStage() {
        return filmStage;
    }

    public void setFilmStage(FilmStage filmStage) {
        this.filmStage = filmStage;
        if (filmStage != null) {
            setFilmStageId(filmStage.getId());
            isStage = true;
        }
    }

    public Long getFilmStageId() {
        return filmStageId;
    }

    public void setFilmStageId(Long filmStageId) {
        this.filmStageId = filmStageId;
        // Marks the event as a stage event even when the id passed in is null.
        isStage = true;
    }

    public int getGroupFlag() {
        return groupFlag;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoName() {
        // With a stage, the film name is followed by a space and the stage name with the film name
        // removed. For example, film "Show" and stage "Show Ep 2" give "Show" + " " + " Ep 2".
        // Without a stage the result is the film name, or "" when there is no film.
        return filmStage != null ?
                filmMain.getName() + " " + (
                        filmMain.getName() != null ?
                                filmStage.getName().replace(filmMain.getName(), "") :
                                filmStage.getName()) :
                (filmMain != null ? filmMain.getName() : "");
    }

    public boolean isLocalPath() {
        return isLocalPath;
    }
}
