/*
 * Holds one row of the "actor" table: a Long id, a name and a memo. It has no session link, so it
 * is a plain value object that FilmActor reaches through its actor_id.
 */
package com.altevia.player.db.film.bean;

/**
 * Entity mapped to table "actor".
 */
public class Actor {

    private Long id;
    private String name;
    private String memo;

    public Actor() {
    }

    public Actor(Long id) {
        this.id = id;
    }

    public Actor(Long id, String name, String memo) {
        this.id = id;
        this.name = name;
        this.memo = memo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

}
