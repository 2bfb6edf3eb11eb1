/*
 * Holds one row of the collection table as a mutable bean: a Long id; film_id, name and
 * film_stage_id, all Long; and a String memo. Each field is read and written through a plain
 * getter and setter.
 */
package com.altevia.player.db.user.bean;

/**
 * Entity mapped to table "collection".
 */
public class Collection {

    /**
     * Every field is boxed, so an unset field is null rather than 0, and unboxing one into a long
     * throws NullPointerException.
     */
    private Long id;
    private Long film_id;
    private Long name;
    private Long film_stage_id;
    private String memo;

    public Collection() {
    }

    /**
     * This key-only form leaves every other field null.
     */
    public Collection(Long id) {
        this.id = id;
    }

    /**
     * Parameters are assigned in declaration order. The first four are all Long, so swapped
     * arguments still compile and land in the wrong fields.
     */
    public Collection(Long id, Long film_id, Long name, Long film_stage_id, String memo) {
        this.id = id;
        this.film_id = film_id;
        this.name = name;
        this.film_stage_id = film_stage_id;
        this.memo = memo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFilm_id() {
        return film_id;
    }

    public void setFilm_id(Long film_id) {
        this.film_id = film_id;
    }

    public Long getName() {
        return name;
    }

    public void setName(Long name) {
        this.name = name;
    }

    public Long getFilm_stage_id() {
        return film_stage_id;
    }

    public void setFilm_stage_id(Long film_stage_id) {
        this.film_stage_id = film_stage_id;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
