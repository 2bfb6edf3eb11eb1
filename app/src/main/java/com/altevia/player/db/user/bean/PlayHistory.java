/*
 * Plain holder for one play-history row: seventeen nullable boxed fields, three constructors and a
 * getter and setter per field, with no logic or validation. Values go in through the constructors
 * or setters and come back unchanged through the getters, so whatever is stored is what was last
 * set.
 */
package com.altevia.player.db.user.bean;

/**
 * Entity mapped to table "play_history".
 */
public class PlayHistory {

    /**
     * All fields are wrappers and start null; any one may stay null, and unboxing a null one into
     * a primitive throws NullPointerException.
     */
    private Long id;
    private Long film_auto_id;
    private String film_id;
    private String name;
    private Long film_stage_id;
    private String film_stage_name;
    private Long film_stage_index;
    /**
     * play_seconds and film_seconds are independent Longs: nothing here keeps one within the other
     * or computes a ratio from them.
     */
    private Long play_seconds;
    private Long film_seconds;
    private String imageurl;
    private Long play_time;
    /**
     * local_path and download_url are separate optional strings; the class neither requires one of
     * them nor checks their format.
     */
    private String local_path;
    private String download_url;
    private Integer film_group_flag;
    private String memo;
    private Long reserve1;
    private String reserve2;

    /**
     * Leaves every field null for the setters to fill.
     */
    public PlayHistory() {
    }

    /**
     * Sets only id; the other sixteen fields stay null.
     */
    public PlayHistory(Long id) {
        this.id = id;
    }

    /**
     * Arguments match the field declaration order; many parameters share a type (film_stage_id,
     * film_stage_index, play_seconds, film_seconds and play_time are all Long), so two swapped
     * values still compile and are stored without complaint.
     */
    public PlayHistory(Long id, Long film_auto_id, String film_id, String name, Long film_stage_id, String film_stage_name, Long film_stage_index, Long play_seconds, Long film_seconds, String imageurl, Long play_time, String local_path, String download_url, Integer film_group_flag, String memo, Long reserve1, String reserve2) {
        this.id = id;
        this.film_auto_id = film_auto_id;
        this.film_id = film_id;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.film_stage_name = film_stage_name;
        this.film_stage_index = film_stage_index;
        this.play_seconds = play_seconds;
        this.film_seconds = film_seconds;
        this.imageurl = imageurl;
        this.play_time = play_time;
        this.local_path = local_path;
        this.download_url = download_url;
        this.film_group_flag = film_group_flag;
        this.memo = memo;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilm_auto_id() {
        return film_auto_id;
    }

    public void setFilm_auto_id(Long film_auto_id) {
        this.film_auto_id = film_auto_id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public void setFilm_id(String film_id) {
        this.film_id = film_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public String getFilm_stage_name() {
        return film_stage_name;
    }

    public void setFilm_stage_name(String film_stage_name) {
        this.film_stage_name = film_stage_name;
    }

    public Long getFilm_stage_index() {
        return film_stage_index;
    }

    public void setFilm_stage_index(Long film_stage_index) {
        this.film_stage_index = film_stage_index;
    }

    public Long getPlay_seconds() {
        return play_seconds;
    }

    public void setPlay_seconds(Long play_seconds) {
        // Stores the value as given, null or negative included.
        this.play_seconds = play_seconds;
    }

    public Long getFilm_seconds() {
        return film_seconds;
    }

    public void setFilm_seconds(Long film_seconds) {
        this.film_seconds = film_seconds;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public Long getPlay_time() {
        return play_time;
    }

    public void setPlay_time(Long play_time) {
        // Stored as given; its unit and clock are chosen by the caller, not here.
        this.play_time = play_time;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public Integer getFilm_group_flag() {
        return film_group_flag;
    }

    public void setFilm_group_flag(Integer film_group_flag) {
        this.film_group_flag = film_group_flag;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getReserve1() {
        return reserve1;
    }

    public void setReserve1(Long reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

}
