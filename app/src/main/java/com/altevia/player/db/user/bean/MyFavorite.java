/*
 * Plain holder for one favorite row: thirteen nullable boxed fields, three constructors and a
 * getter and setter per field, with no logic, checks or copying. Whatever code reads or writes the
 * table moves values through these accessors, so a field left unset stays null.
 */
package com.altevia.player.db.user.bean;

/**
 * Entity mapped to table "MyFavorite".
 */
public class MyFavorite {

    /**
     * Every field is a wrapper type, so null stands for an unset value; unboxing a null Long or
     * Integer into a primitive throws NullPointerException.
     */
    private Long id;
    private Long film_auto_id;
    private String film_id;
    private String name;
    private Long play_stage_id;
    private Integer film_group_flag;
    private String init_url;
    private String imageurl;
    private String source;
    private Integer status;
    private Long create_time;
    private Long reserve1;
    private String reserve2;

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public MyFavorite() {
    }

    /**
     * Sets only id; the other twelve fields stay null.
     */
    public MyFavorite(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the field declaration order, id first and reserve2 last; several parameters
     * share a type, such as film_auto_id and play_stage_id (both Long) or init_url, imageurl and
     * source (all String), so two swapped values still compile and are stored as given.
     */
    public MyFavorite(Long id, Long film_auto_id, String film_id, String name, Long play_stage_id, Integer film_group_flag, String init_url, String imageurl, String source, Integer status, Long create_time, Long reserve1, String reserve2) {
        this.id = id;
        this.film_auto_id = film_auto_id;
        this.film_id = film_id;
        this.name = name;
        this.play_stage_id = play_stage_id;
        this.film_group_flag = film_group_flag;
        this.init_url = init_url;
        this.imageurl = imageurl;
        this.source = source;
        this.status = status;
        this.create_time = create_time;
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

    public Long getPlay_stage_id() {
        return play_stage_id;
    }

    public void setPlay_stage_id(Long play_stage_id) {
        this.play_stage_id = play_stage_id;
    }

    public Integer getFilm_group_flag() {
        return film_group_flag;
    }

    public void setFilm_group_flag(Integer film_group_flag) {
        this.film_group_flag = film_group_flag;
    }

    public String getInit_url() {
        return init_url;
    }

    public void setInit_url(String init_url) {
        this.init_url = init_url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Returns the stored Integer as is, possibly null; the setter enforces no range of values.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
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
